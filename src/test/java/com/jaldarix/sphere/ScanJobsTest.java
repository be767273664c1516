/*
 * Checks the Scan tab by standing in for the camera. scan signs a user in, grants the camera
 * permission, presses the scan button, writes the given bitmap as JPEG over a file in the DCIM
 * Camera folder, answers the capture intent with RESULT_OK and returns the result text. qrCode
 * draws a real QR code pixel by pixel, and native graphics mode lets the bitmaps be encoded and
 * decoded for real. A recognised code must leave a contact card in Downloads; an unrecognised
 * picture must leave none.
 */
package com.jaldarix.sphere;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.jaldarix.AppHost;
import com.jaldarix.JobTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Scan tab: a photo of a member's QR code saves their contact card.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest extends JobTest {

    /**
     * The public Downloads folder, where a recognised card is expected and where nothing must be
     * written otherwise.
     */
    private static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Opens the Scan tab, taps the button and answers the camera with this picture. */
    private String scan(Bitmap picture) throws Exception {
        signIn("fb-ann-lee");
        // The camera permission is granted up front so the button goes straight to the capture
        // intent instead of a permission request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        launchToTabs();
        ((BottomNavigationView) view(R.id.bottom_navigation)).setSelectedItemId(R.id.ivTabScan);
        host.settle();

        click(R.id.btScan);
        // The capture intent is held and answered only after the picture is written; the test
        // expects a file to be present in DCIM/Camera by then and overwrites it with the picture
        // at JPEG quality 95.
        Intent camera = host.lastExternal();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        try (FileOutputStream out = new FileOutputStream(shots[shots.length - 1])) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        host.answer(camera, Activity.RESULT_OK, null);
        host.waitUntil("scan result", () -> ((TextView) view(R.id.tvScanResult)).getText().length() > 0);
        return ((TextView) view(R.id.tvScanResult)).getText().toString();
    }

    private static Bitmap qrCode(String text) throws Exception {
        // The 300 by 300 matrix maps one to one onto the bitmap's pixels: a set cell becomes black
        // and any other cell white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return bitmap;
    }

    @Test
    public void photoOfAMembersQrCodeSavesTheirCard() throws Exception {
        String result = scan(qrCode("vc-bob-martin"));

        // The card's file name joins the first and last name with two underscores, and the result
        // text must contain its absolute path; the card must hold the formatted name, the company
        // and a photo.
        File card = new File(downloads(), "Bob__Martin.vcf");
        assertTrue(result, result.contains(card.getAbsolutePath()));
        String vcard = new String(Files.readAllBytes(card.toPath()), StandardCharsets.UTF_8);
        assertTrue(vcard, vcard.contains("FN:Bob Martin") && vcard.contains("Wave Records") && vcard.contains("PHOTO"));
    }

    @Test
    public void photoWithoutAKnownQrCodeSavesNothing() throws Exception {
        // An all-white picture holds no QR code and must yield the scan_no_qr_code text.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertEquals(AppHost.app().getString(R.string.scan_no_qr_code), scan(blank));

        host.settle();
        click(R.id.btScan);
        Intent camera = host.lastExternal();
        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        // A second shot now exists, so the files are sorted and newest picks the one modified last
        // for the next picture.
        java.util.Arrays.sort(shots);
        try (FileOutputStream out = new FileOutputStream(newest(shots))) {
            qrCode("vc-nobody").compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        host.answer(camera, Activity.RESULT_OK, null);
        // A valid QR code whose text matches no member must show the unknown-code message, and
        // Downloads must be missing or empty.
        host.waitUntil("error", () -> "Unknown QR code".contentEquals(((TextView) view(R.id.tvScanResult)).getText()));
        String[] cards = downloads().list();
        assertFalse(cards != null && cards.length > 0);
    }

    /**
     * Returns the file with the greatest lastModified; with >=, the last of equal times in the
     * array wins. files must hold at least one element, or files[0] throws.
     */
    private static File newest(File[] files) {
        File newest = files[0];
        for (File f : files) if (f.lastModified() >= newest.lastModified()) newest = f;
        return newest;
    }
}
