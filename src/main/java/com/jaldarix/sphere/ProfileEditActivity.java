/*
 * Lets the user edit their profile fields and picture, then sends them to the API. The stored User
 * fills the form on the first resume. A picture taken with the camera or picked from the gallery
 * goes through getBitmapResize and is held as base64 in imgBase64Cover. Any text edit or new
 * picture sets bTagMustupdate. postProfilUpdate reads that flag to decide between closing with a
 * "no modifications" toast and running PostProfileTask. On success, the task's callback saves the
 * returned User and reopens MainActivity on the profile tab. Camera and storage permissions are
 * checked before the picture dialog opens, and the user is sent to system settings when needed.
 */
package com.jaldarix.sphere;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Apps;
import com.jaldarix.models.v2.User;
import com.jaldarix.models.v2.UserInfos;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileEditActivity extends AppCompatActivity  {

    Context ctx = this;
    Activity thisActivity = this;

    // CODE DES PERMISSIONS
    private static final int REQUEST_CAMERA = 1662;
    private static final int REQUEST_STORAGE = 1663;
    private static final int REQUEST_STORAGE_SETTING = 1664;

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to tell a camera
     * capture from a gallery pick.
     */
    private static final int REQUEST_COVER_IMAGE_CAPTURE = 1;
    private static final int GALLERY_COVER_IMAGE_PICK = 2;
    /**
     * Prepended to imgBase64Cover to make a data URI before it is sent as the profile picture.
     */
    private static final String PREFIXE_BASE64 = "data:image/jpeg;base64,";
    /**
     * Stays null until a new picture is decoded. mProfilPicture is filled from it only when it is
     * non-null.
     */
    private String imgBase64Cover = null;

    PostProfileTask mPostProfileTask;

    /**
     * Written by createImageFile on N and later as "file:" plus the absolute path. The camera
     * result handler reads it back, so the camera intent must be launched through createImageFile
     * first.
     */
    private String mCurrentPhotoPath;

    // UI References
    ProgressDialog progress;

    private String mFirstname = null;
    private String mLastname= null;
    private String mJob= null;
    private String mJobSociety= null;
    private String mProfilPicture= null;
    private String mResume= null;
    private String mLinkedin= null;

    /**
     * Set by any text edit or new picture. When it is false, submitting just toasts and closes
     * without calling the API.
     */
    private boolean bTagMustupdate = false;
    /**
     * Makes onResume fill the form only once per creation.
     */
    private boolean isOnCreate = false;

    ImageView ivProfilPicture, ivBack, ivSubmit;
    EditText etFirstname, etLastname, etJob, etSociety, etResume, etLinkedin;

    /**
     * Read once in onCreate. fillUserInfos and fillLinkedinValue use it as the initial values of
     * the form.
     */
    User cUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        isOnCreate = true;

        cUser = AppDatasManager.getUserAppDatas(ctx);

        ivProfilPicture = (ImageView) findViewById(R.id.ivProfilPicture);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivSubmit = (ImageView) findViewById(R.id.ivSubmit);

        etLastname =  (EditText)findViewById(R.id.etLastname);
        etFirstname =  (EditText)findViewById(R.id.etFirstname);
        etJob =  (EditText)findViewById(R.id.etJob);
        etSociety =  (EditText)findViewById(R.id.etSociety);
        etResume =  (EditText)findViewById(R.id.etResume);
        etLinkedin =  (EditText)findViewById(R.id.etLinkedin);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postProfilUpdate();
            }
        });

        ivProfilPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] dangerPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                // The picture dialog opens directly only when both permissions are granted.
                if ((ContextCompat.checkSelfPermission(thisActivity, dangerPermissions[0]) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(thisActivity, dangerPermissions[1]) == PackageManager.PERMISSION_GRANTED)) {
                    launchDialogChangePicture();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, dangerPermissions[0]) && ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, dangerPermissions[1])) {
                    gotoPermissionsSettingsSystem();
                } else {
                    ActivityCompat.requestPermissions(thisActivity, dangerPermissions, REQUEST_STORAGE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        if(isOnCreate){
            // Only the first resume fills the fields and attaches the watchers, so a return from
            // the camera or gallery keeps the edits.
            isOnCreate = false;
            fillUserInfos(cUser.getUserInfos());
            fillLinkedinValue(cUser.getUserApps());

            // The watchers are attached after the fields are filled, so the setText calls above do
            // not set bTagMustupdate.
            etLastname.addTextChangedListener(new ProfilTextWatcher());
            etFirstname.addTextChangedListener(new ProfilTextWatcher());
            etJob.addTextChangedListener(new ProfilTextWatcher());
            etSociety.addTextChangedListener(new ProfilTextWatcher());
            etResume.addTextChangedListener(new ProfilTextWatcher());
            etLinkedin.addTextChangedListener(new ProfilTextWatcher());
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_COVER_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    bTagMustupdate = true;
                    // On N and later, the photo is read from the file named in mCurrentPhotoPath.
                    // Uri.parse(...).getPath() strips the "file:" scheme to get the plain path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try (FileInputStream in = new FileInputStream(new File(Uri.parse(mCurrentPhotoPath).getPath()))) {
                            Bitmap bitmapImage = BitmapFactory.decodeStream(in);

                            Bitmap bpImgReturn = getBitmapResize(bitmapImage);
                            imgBase64Cover = Helper.encodeTobase64(bpImgReturn);
                            ivProfilPicture.setImageBitmap(bpImgReturn);
                        } catch (IOException e) {
                        }
                    } else {
                        // Below N, the camera wrote to the fixed image.jpg file that
                        // createImageFile returned for those versions.
                        try (FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg"))) {
                            Bitmap bitmapImage = BitmapFactory.decodeStream(in);

                            Bitmap bpImgReturn = getBitmapResize(bitmapImage);
                            imgBase64Cover = Helper.encodeTobase64(bpImgReturn);
                            ivProfilPicture.setImageBitmap(bpImgReturn);
                      } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;

            case GALLERY_COVER_IMAGE_PICK:
                if (resultCode == RESULT_OK) {
                    bTagMustupdate = true;
                    String sUrlUri = data.getData().toString();

                    // URIs with this prefix are loaded asynchronously through Picasso into target.
                    // All other URIs are resolved to a file path and decoded here.
                    if (sUrlUri.startsWith("content://com.google.android.apps")) {
                        Picasso.with(thisActivity).load(sUrlUri).into(target);
                    } else {
                        try {
                            String path = getPath(data.getData(), this);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap bitmapImage = BitmapFactory.decodeFile(path, options);

                            Bitmap bpImgReturn = getBitmapResize(bitmapImage);

                            imgBase64Cover = Helper.encodeTobase64(bpImgReturn);

                            ivProfilPicture.setImageBitmap(bpImgReturn);
                        } catch (Exception e) {
                            Helper.messageToaster(this, ctx.getResources().getString(R.string.image_invalide));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Passes the image through Helper.scaleCenterCrop with 768 and 1024. It then compresses the
     * result to JPEG at quality 70 and decodes those bytes back. The returned bitmap therefore
     * shows the same JPEG loss that the base64 upload carries.
     */
    public Bitmap getBitmapResize(Bitmap theImage) {

        ByteArrayOutputStream tmpBytes = new ByteArrayOutputStream();

        theImage = Helper.scaleCenterCrop(theImage, 768, 1024);

        theImage.compress(Bitmap.CompressFormat.JPEG, 70, tmpBytes);

        byte[] byteTheImage = tmpBytes.toByteArray();

        theImage = BitmapFactory.decodeByteArray(byteTheImage, 0, byteTheImage.length);

        return theImage;
    }

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target, and a local object
     * could be collected before the load finishes.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Bitmap bMapRotated = getBitmapResize(bitmap);
            imgBase64Cover = Helper.encodeTobase64(bMapRotated);


            ivProfilPicture.setImageBitmap(bMapRotated);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE.
                // launchDialogChangePicture then hides the camera entry if the camera was denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// If request is cancelled, the result arrays are empty.
                    launchDialogChangePicture();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    gotoPermissionsSettingsSystem();
                }
                return;
        }
    }

    /**
     * Queries the MediaStore DATA column for the URI and returns its first row. A provider without
     * that column makes getColumnIndexOrThrow throw, and the gallery handler catches this.
     */
    public String getPath(Uri uri, Activity activity) {
        Cursor cursor = activity.managedQuery(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void fillUserInfos(UserInfos userInfos) {
        // The remote picture is loaded only while no change is flagged, so a freshly picked image
        // is not overwritten by the old one.
        if(!bTagMustupdate) {
            Picasso.with(ctx).load(userInfos.getProfilPicture())
                    .fit()
                    .centerCrop()
                    .into(ivProfilPicture);
        }

        etLastname.setText(userInfos.getLastname());
        etFirstname.setText(userInfos.getFirstname());
        etJob.setText(userInfos.getJob());
        etSociety.setText(userInfos.getJobSociety());
        etResume.setText(userInfos.getResume());
    }

    private void fillLinkedinValue(Apps apps) {
        etLinkedin.setText(apps.getLinkedin());
    }

    private void postProfilUpdate() {
        if (bTagMustupdate) {
            Boolean cancel = true;

            progress = new ProgressDialog(ctx, R.style.ProgressBarKY);
            Helper.startLoadingDialog(ctx, progress);

            mFirstname = etFirstname.getText().toString();
            mLastname = etLastname.getText().toString();
            mJob  = etJob.getText().toString();

            mJobSociety = etSociety.getText().toString();

            mResume = etResume.getText().toString();
            mLinkedin = etLinkedin.getText().toString();

            if (mJob.isEmpty()) {
                cancel = false;
                displayNotEmptyError(etJob);
            }

            if (mJobSociety.isEmpty()) {
                cancel = false;
                displayNotEmptyError(etSociety);
            }

            // Without a new picture, mProfilPicture stays null and is sent as is.
            if (imgBase64Cover != null) {
                mProfilPicture = PREFIXE_BASE64 + imgBase64Cover;
            }

            if (cancel) {
                mPostProfileTask = new PostProfileTask();
                mPostProfileTask.execute((Void) null);
            } else {
                Helper.stopLoadingDialog(ctx, progress);
            }
        } else {
            Helper.messageToaster(ctx, ctx.getString(R.string.no_modifications));
            finish();
        }
    }

    private  void displayNotEmptyError( EditText elm) {
        elm.requestFocus();
        elm.setError(ctx.getResources().getString(R.string.can_not_be_null));
    }

    /**
     * Runs the API call off the main thread. Its Boolean result is not read by any onPostExecute,
     * so only the callback's outcome affects the screen.
     */
    public class PostProfileTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                // The callback closes the loading dialog in both outcomes. On failure it only
                // clears mPostProfileTask, so the user stays on the form and can submit again.
                RestCallback callback = new RestCallback<User>() {
                    @Override
                    public void failure(RestError restError) {
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(ctx, progress);
                        }
                        mPostProfileTask = null;
                    }

                    @Override
                    public void success(User user, Response response) {
                        // The returned User replaces the stored one under the "user" key, so
                        // screens that later call AppDatasManager.getUserAppDatas see the update.
                        AppDatasManager.setAppDatas(ctx, user, "user");
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(ctx, progress);
                        }

                        Helper.messageToaster(ctx, ctx.getString(R.string.profil_updated));
                        manageReturn();

                    }
                };

                // Reaching this line returns true once the call is handed to postProfile with a
                // callback. A RetrofitError or other exception thrown by the call itself returns
                // false after logging.
                apiService.postProfile(ApiServiceProvider.getAccessTokenUser(ctx), mFirstname, mLastname, mJob, mJobSociety, mProfilPicture, mResume, mLinkedin, callback);

                return true;
            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/" + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the field allows a new task to be created on the next submit.
            mPostProfileTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reopens MainActivity with vp_pos set to TAB_PROFILE_ID and clearing flags, so the profile
     * tab is shown and this editor is removed.
     */
    private void manageReturn() {
        Intent mainHomeIntent = new Intent(ctx, MainActivity.class);
        mainHomeIntent.putExtra("vp_pos", MainActivity.TAB_PROFILE_ID);
        mainHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(mainHomeIntent);
        finish();
    }


    private void launchDialogChangePicture() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_profil_edit, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        final LinearLayout llCamera = (LinearLayout) view.findViewById(R.id.llContentCamera);
        final LinearLayout llGallery = (LinearLayout) view.findViewById(R.id.llContentGallery);

        // On M and later, the gallery needs storage permission. The camera option is hidden when
        // camera or storage is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)  llGallery.setVisibility(View.GONE);
            if((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) llCamera.setVisibility(View.GONE);
        }

        dialog.setContentView(view);
        dialog.show();

        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createImageFile also sets mCurrentPhotoPath on N and later. If it throws
                // IOException, the intent is not started and the dialog stays open.
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageFile());
                    startActivityForResult(intent, REQUEST_COVER_IMAGE_CAPTURE);
                    dialog.dismiss();
                } catch (IOException e) {
                }
            }
        });
        llGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens any app that can return an image. The result arrives as
                // GALLERY_COVER_IMAGE_PICK with the chosen URI in data.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_COVER_IMAGE_PICK);
                dialog.dismiss();
            }
        });

    }

    /**
     * Explains the need for storage and camera access and opens this app's page in system
     * settings. When the user comes back, tapping the picture checks the permissions again.
     */
    private void gotoPermissionsSettingsSystem() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.authorization))
                .setMessage(getString(R.string.allowing_access_storage_and_camera))
                .setPositiveButton(getString(R.string.activate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", thisActivity.getPackageName(), null);
                        intent.setData(uri);
                        thisActivity.startActivityForResult(intent, REQUEST_STORAGE_SETTING);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Returns the URI where the camera should write its photo. On N and later, it creates a
     * temporary JPEG with a timestamped name in the DCIM Camera folder and returns a FileProvider
     * content URI, because plain file URIs cannot be shared with other apps there. Below N, it
     * returns a file URI to a fixed image.jpg in external storage, which is reused on every
     * capture.
     */
    private Uri createImageFile() throws IOException {
        String imageFileName;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String timeStamp;
            // Create an image file name

            timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            File image = File.createTempFile(
                    imageFileName,
                    ".jpg",
                    storageDir
            );

            mCurrentPhotoPath = "file:" + image.getAbsolutePath();

            Uri sImgName = FileProvider.getUriForFile(thisActivity, "com.jaldarix.mb.glmusicmachines.provider", image);
            return sImgName;

        } else {
            return Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg"));
        }
    }


    /**
     * Marks the profile as modified as soon as any field is edited.
     */
    private class ProfilTextWatcher implements TextWatcher  {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires for every edit, including clearing a field, and the flag is never reset while
            // this screen is open.
            bTagMustupdate = true;
        }

    }

}
