/*
 * Shows the user's settings. On open it fetches Settings from the API, and only when they arrive
 * does initSettingsActions attach the terms, contact, logout and email permission actions.
 * Flipping the email permission switch posts 1 or 0 through PostSettingsTask, and a failed post
 * sets the switch back. The progress dialog starts in onCreate and is stopped by either fetch
 * callback. When offline, the not connected screen opens instead of any request.
 */
package com.jaldarix.sphere;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Settings;
import com.jaldarix.tools.Helper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends AppCompatActivity {
    private Context         ctx         = this;
    private Activity        thisActivity = this;
    private ProgressDialog  progress;
    private GetSettingsTask mGetSettingsTask;
    private PostSettingsTask mPostSettingsTask;
    private ImageView ivBack;
    private LinearLayout llCgu;
    private LinearLayout llContactus;
    private LinearLayout llLogout;
    private SwitchCompat swEmailPermission;
    private LinearLayout llEmailPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // bind views
        //
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llCgu = (LinearLayout) findViewById(R.id.llCgu);
        llContactus = (LinearLayout) findViewById(R.id.llContactus);
        llLogout = (LinearLayout) findViewById(R.id.llLogout);
        swEmailPermission = (SwitchCompat) findViewById(R.id.swEmailPermission);
        llEmailPermission = (LinearLayout) findViewById(R.id.llEmailPermission);

        progress = new ProgressDialog(ctx, R.style.ProgressBarKY);

        if (!Helper.isOnline(ctx)) {
            // No fetch is made on this path, so the settings rows never get their handlers.
            Helper.launchNotConnectedScreen(thisActivity, MainActivity.TAB_PROFILE_ID);
        } else {
            Helper.startLoadingDialog(ctx, progress);
            mGetSettingsTask = new GetSettingsTask();
            mGetSettingsTask.execute((Void) null);
        }

        // back
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes, then starts MainActivity with CLEAR_TOP and NEW_TASK, so the back icon
                // returns to an existing home screen rather than to whatever was below.
                finish();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * Each listener captures pSettings, so the links and the switch use the values from this one
     * load.
     */
    private void initSettingsActions(final Settings pSettings) {
        // CGU action
        llCgu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null terms URL makes the tap do nothing; otherwise the URL opens with
                // ACTION_VIEW.
                if (pSettings.getCgu() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(pSettings.getCgu()));
                    startActivity(intent);
                }
            }
        });
        // Contactus action
        llContactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pSettings.getEmail() != null) {
                    Intent intent2 = new Intent(android.content.Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a mailto: URI asks for an email app; a null address
                    // leaves the tap inert.
                    intent2.setData(Uri.parse("mailto:" + pSettings.getEmail()));
                    startActivity(intent2);
                }
            }
        });
        // Logout action
        llLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs out through Helper.disconnect and closes this screen.
                Helper.disconnect(ctx);
                finish();
            }
        });
        // email permission action
        try {
            // Any NullPointerException while reading the stored flag, for example when there is no
            // company user setting, hides the whole row and leaves the switch without a listener.
            if (pSettings.getMbCompanyUserSetting().getEmailPermission()) {
                swEmailPermission.setChecked(true);
            } else {
                swEmailPermission.setChecked(false);

            }
            swEmailPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer enableEmailPermission;
                    // By the time onClick runs the switch has already toggled, so isChecked is the
                    // new wanted state: checked sends 1 and unchecked sends 0.
                    if (swEmailPermission.isChecked()) {
                        enableEmailPermission = 1;
                    } else {
                        enableEmailPermission = 0;
                    }
                    // Each tap starts a new task. A refused update puts the switch back.
                    mPostSettingsTask = new PostSettingsTask(enableEmailPermission);
                    mPostSettingsTask.execute((Void) null);
                }
            });
        } catch (NullPointerException e) {
            llEmailPermission.setVisibility(View.GONE);
        }
    }

    /**
     * Asynchronous task that loads the user settings.
     */
    public class GetSettingsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                final RestCallback<Settings> callback = new RestCallback<Settings>() {
                    @Override
                    public void failure(RestError restError) {
                        Helper.stopLoadingDialog(ctx, progress);
                        String msg = restError.getMessage();
                        mGetSettingsTask = null;
                        Helper.messageToaster(ctx, msg);
                    }

                    @Override
                    public void success(Settings setting, Response response) {
                        Helper.stopLoadingDialog(ctx, progress);
                        initSettingsActions(setting);
                    }
                };
                // As with the other fetch, doInBackground returns once the request is issued;
                // success and failure each stop the dialog.
                apiService.getSettings(ApiServiceProvider.getAccessTokenUser(ctx), callback);
            } catch (RetrofitError e) {
                return false;
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            mGetSettingsTask = null;
        }
    }

    /**
     * Asynchronous task that sends the email permission setting.
     */
    public class PostSettingsTask extends AsyncTask<Void, Void, Boolean> {
        private final Integer mEnabledPermission;

        PostSettingsTask(Integer enabledEmailPermission) {
            mEnabledPermission = enabledEmailPermission;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                // This call takes no callback, so its errors surface here as exceptions and become
                // false.
                apiService.postSettings(ApiServiceProvider.getAccessTokenUser(ctx), mEnabledPermission);
            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/" + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the UI thread, so the switch can be changed here.
            mPostSettingsTask = null;
            if (!success) {
                // For example, a failed post of 1 gives setChecked(false), and a failed post of 0
                // gives setChecked(true).
                swEmailPermission.setChecked(mEnabledPermission != 1);
                Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));
            }
        }

        @Override
        protected void onCancelled() {
            mPostSettingsTask = null;
        }
    }
}
