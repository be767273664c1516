/*
 * Tapping the scan button checks the camera permission: if granted, takePhoto runs; if refused
 * before, the app's settings screen opens; otherwise the permission is asked for. takePhoto
 * creates an empty JPEG in DCIM/Camera and lets the camera app write the photo there.
 * onActivityResult reads that same photoFile with ZXing, and a decoded token starts GetVcardTask.
 * Its callback writes a QR PNG of the token and passes it with the returned user to
 * VcardGenerator. Every outcome goes through showResult, into the text view and a toast.
 */
package com.jaldarix.sphere.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.VcardInfos;
import com.jaldarix.sphere.MainActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.tools.Helper;
import com.jaldarix.tools.VcardGenerator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.client.Response;

/**
 * Scan tab: a photo of a member's QR code, taken with the camera app, gives the token of their
 * vCard. The vCard infos are asked for that token and the card is saved in Downloads.
 */
public class ScanFragment extends Fragment {

    /**
     * Matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Matched in onActivityResult; other codes are ignored there.
     */
    private static final int REQUEST_TAKE_PHOTO = 2;
    /**
     * The settings screen is started through getActivity(), so its result goes to the activity,
     * not to this fragment.
     */
    private static final int REQUEST_PERMISSION_SETTING = 1357;

    private Context ctx;
    private TextView tvScanResult;
    /**
     * Set by takePhoto before the camera starts and read when its result comes back.
     */
    private File photoFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        // Kept for the later callbacks, which all use it for strings, toasts and the API.
        ctx = getContext();

        ((MainActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.tbFragmentScan));
        tvScanResult = (TextView) view.findViewById(R.id.tvScanResult);

        view.findViewById(R.id.btScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // Refused before: the camera can only be allowed in the app's settings.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
                    getActivity().startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                } else {
                    // The fragment's own requestPermissions, so the answer comes to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is checked, as one permission is asked; an empty result, as on a
        // cancelled request, does nothing.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    private void takePhoto() {
        try {
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            // mkdirs returns false when the directory already exists; if it is still missing,
            // createTempFile throws the IOException caught below.
            storageDir.mkdirs();
            // createTempFile puts a random part between "QR_" and ".jpg", so each shot gets its
            // own file.
            photoFile = File.createTempFile("QR_", ".jpg", storageDir);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app gets a content URI from the FileProvider rather than a file path, and
            // the write grant lets it fill that file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ctx, "com.jaldarix.mb.glmusicmachines.provider", photoFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled shots end here, so photoFile is only decoded when the camera reports success.
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK) {
            return;
        }
        String token = readQrCode(photoFile);
        if (token == null) {
            showResult(ctx.getString(R.string.scan_no_qr_code));
        } else {
            new GetVcardTask(token).execute((Void) null);
        }
    }

    /**
     * The text of the QR code in the picture, or null when it holds none.
     */
    private static String readQrCode(File picture) {
        // decodeFile returns null for a missing or unreadable file, e.g. when the camera wrote
        // nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        // One ARGB int per pixel, row after row with the width as stride: a 1000×800 photo gives
        // 800000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // HybridBinarizer turns luminance into black and white; the reader throws when it
            // finds or decodes no QR code, and the catch turns that into null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The QR code of the token as a PNG file, for the card's photo.
     */
    private File writeQrCode(String token) throws Exception {
        // The bitmap takes the size of the returned matrix rather than the requested 256.
        BitMatrix matrix = new QRCodeWriter().encode(token, BarcodeFormat.QR_CODE, 256, 256);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Set bits are the dark modules.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Fixed name in the cache directory, so each saved card overwrites the previous PNG.
        File file = new File(ctx.getCacheDir(), "qrcode.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private void showResult(String message) {
        tvScanResult.setText(message);
        Helper.messageToaster(ctx, message);
    }

    /**
     * Asks the vCard infos of the scanned token and saves the card.
     */
    public class GetVcardTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Sent to the server and encoded again as the card's QR picture.
         */
        private final String mToken;

        GetVcardTask(String token) {
            mToken = token;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            apiService.getVcardFromQrCode(ApiServiceProvider.getAccessTokenUser(ctx), mToken, new RestCallback<VcardInfos>() {
                @Override
                public void success(VcardInfos vcardInfos, Response response) {
                    try {
                        // The Downloads directory is created first, where the card is written.
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                        File card = VcardGenerator.get(ctx, vcardInfos.getUser(), writeQrCode(mToken));
                        showResult(ctx.getString(R.string.scan_saved, card.getAbsolutePath()));
                    } catch (Throwable t) {
                        showResult(ctx.getString(R.string.generic_error));
                    }
                }

                @Override
                public void failure(RestError error) {
                    showResult(error.getMessage());
                }
            });
            return true;
        }
    }
}
