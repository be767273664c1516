/*
 * Asks a signed-in user for job, company and a short résumé, prefilled from the stored user data.
 * The done button and the system back button both call submit. submit requires non-empty job and
 * company fields, then starts PostProfileTask with a loading dialog. The task queues the profile
 * request. Its success callback opens MainActivity and closes this screen, while its failure
 * callback only closes the dialog and shows an error, so the user stays here until a post
 * succeeds.
 */
package com.jaldarix.sphere;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.User;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NeedMoreUserInfosActivity extends AppCompatActivity {

    private Context ctx = this;
    /**
     * Holds the running post; the failure callback and onCancelled set it to null.
     */
    private PostProfileTask mPostProfileTask;
    /**
     * Read once from stored app data and used only to prefill the fields, so onCreate needs a
     * stored user with user infos.
     */
    private User user;
    private ProgressDialog progress;

    //UI ELEMENTS
    private TextView tvActivityTitle;
    private EditText etJob;
    private EditText etSociety;
    private EditText etResume;
    private Button bDone;
    //END UI ELEMENTS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_more_user_infos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
           Window window = getWindow();
            window.setStatusBarColor(ctx.getResources().getColor(R.color.sphere_statusBar));
        }

        //UI
        tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
        etJob = (EditText) findViewById(R.id.etJob);
        etSociety = (EditText) findViewById(R.id.etSociety);
        etResume = (EditText) findViewById(R.id.etResume);
        bDone = (Button) findViewById(R.id.bDone);
        //END UI

        progress = new ProgressDialog(ctx, R.style.ProgressBarKY);

        // init Data user
        user = AppDatasManager.getUserAppDatas(ctx);

        // pre-fill UI element with user value
        String welcomeTxt = String.format(getString(R.string.welcome_name), user.getUserInfos().getFirstname());
        tvActivityTitle.setText(welcomeTxt);
        etJob.setText(user.getUserInfos().getJob());
        etSociety.setText(user.getUserInfos().getJobSociety());
        etResume.setText(user.getUserInfos().getResume());

        // set on click on button done (post profile)
        bDone.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                submit();
            }
        });
    }

    // override return button
    @Override
    public void onBackPressed() {
        // Back does not call super, so this screen can only be left through a successful submit.
        submit();
    }

    /**
     * The job and company fields are checked separately so both errors can show at once; the
     * résumé may be empty. Example: job empty and company filled marks only etJob and posts
     * nothing.
     */
    private void submit(){
        String job =etJob.getText().toString();
        String society =etSociety.getText().toString();
        String resume =etResume.getText().toString();
        Boolean postDatas = true;

        if (job.equals("")) {
            postDatas = false;
            etJob.setError(ctx.getResources().getString(R.string.can_not_be_null));
        }

        if (society.equals("")) {
            postDatas = false;
            etSociety.setError(ctx.getResources().getString(R.string.can_not_be_null));
        }

        // Nothing is posted while either required field is empty.
        if (postDatas) {
            // Check connection
            if (Helper.isOnlineTest(ctx)) {
                Helper.startLoadingDialog(ctx, progress);
                // call Async Task POST profile
                mPostProfileTask = new PostProfileTask(job, society, resume);
                mPostProfileTask.execute((Void) null);
            } else {
                Helper.messageToaster(ctx, ctx.getResources().getString(R.string.no_network));
            }
        }
    }

    /**
     * Sends job, company and résumé; the navigation to MainActivity happens in the request
     * callback, not in doInBackground's result.
     */
    public class PostProfileTask extends AsyncTask<Void, Void, Boolean> {

        private final String mJob;
        private final String mSociety;
        private final String mResume;

        PostProfileTask(String job, String society, String resume) {
            mJob = job;
            mSociety = society;
            mResume = resume;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                RestCallback restCallback = new RestCallback<User>() {
                    @Override
                    public void failure(RestError restError) {
                        // The dialog is closed only if still showing, to avoid closing it twice.
                        if (progress.isShowing()) {Helper.stopLoadingDialog(ctx, progress);}
                        mPostProfileTask = null;
                        Helper.messageToaster(ctx, ctx.getResources().getString(R.string.generic_error));
                    }

                    @Override
                    public void success(User pUser, Response response) {
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(ctx, progress);
                        }
                        // replace activity to MainActivity
                        // when user fill job field he will access to the application
                        Intent goToMain = new Intent(ctx, MainActivity.class);
                        // Starts MainActivity with CLEAR_TOP and finishes this screen, so back
                        // from the main screen does not return to this form.
                        goToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(goToMain);
                        finish();
                    }
                };
                // Only job, company and résumé are passed; the other profile slots are sent as
                // null.
                apiService.postProfile(ApiServiceProvider.getAccessTokenUser(ctx), null, null, mJob, mSociety, null, mResume, null, restCallback);
                // True only means the request was handed off without throwing; its outcome arrives
                // through restCallback.
                return true;
            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/" +e.getMessage());
                return false;
            } catch (Exception e){
                Log.e("App", "" +e.getMessage());
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            mPostProfileTask = null;
        }
    }
}
