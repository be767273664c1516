/*
 * Collects a member's job, company and summary before they enter a sphere, plus one label choice
 * when the sphere offers labels, then opens the swipe screen. onCreate reads the sphere from the
 * "sphere" extra, prefills the fields from the stored user and adds one radio button for each
 * sphere label. submit runs from both the button and the back key: it validates the fields, then
 * starts PostProfileTask. That task's success callback saves the returned user and, when labels
 * exist, chains PostUserSphereLabel, whose success stores the user sphere and calls gotoSwipe. The
 * loading dialog opened in submit stays up across both requests and is closed by whichever
 * callback ends the chain.
 */
package com.jaldarix.sphere;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.models.v2.SphereLabel;
import com.jaldarix.models.v2.User;
import com.jaldarix.models.v2.UserSphere;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SphereEnterActivity extends AppCompatActivity {

    private static final String SPHERE_TYPE_EVENT_PRO = "event_pro";

    /**
     * Both fields point at this activity so the anonymous listeners and inner task classes can
     * reach it without qualifying this.
     */
    private Context ctx = this;
    private Activity thisActivity = this;

    private Sphere mSphere = null;

    private EditText etJob;
    private EditText etSociety;
    private EditText etResume;
    private TextView tvLabelsTitle;
    private Button bSubmit;
    private RadioGroup rgLabels;

    private String mJob = null;
    private String mJobSociety = null;

    private Boolean bTagMustupdate = false;
    /**
     * Cleared in onCreate when the sphere has no labels; PostProfileTask then skips the label
     * request and goes straight to the swipe screen.
     */
    private Boolean sphereHasLabels = true;

    /**
     * Id of the chosen label, set by submit from the checked radio button; it stays null while
     * nothing is checked.
     */
    private Integer mUserLabelChoiceId = null;

    private ProgressDialog progress;

    private PostProfileTask mPostProfileTask;
    private PostUserSphereLabel mPostUserSphereLabelTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sphere_enter);

        Bundle extras = getIntent().getExtras();

        // A missing extras bundle throws inside this block, and any failure while reading or
        // parsing the sphere shows a generic error and closes the activity before any view is
        // bound.
        try {
            String sphereJson = extras.getString("sphere");
            mSphere = new Gson().fromJson(sphereJson, new TypeToken<Sphere>() {
            }.getType());
        } catch (Exception e) {
            Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));
            finish();
            return;
        }

        // Login is checked only after the sphere parses; without it the activity closes the same
        // way.
        if (!Helper.checkiFAuth(ctx)) {
            Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));
            finish();
            return;
        }

        etJob = (EditText) findViewById(R.id.etJob);
        etSociety = (EditText) findViewById(R.id.etSociety);
        etResume = (EditText) findViewById(R.id.etResume);
        tvLabelsTitle = (TextView) findViewById(R.id.tvLabelsTitle);
        bSubmit = (Button) findViewById(R.id.bSubmit);
        rgLabels = (RadioGroup) findViewById(R.id.rgLabels);

        progress = new ProgressDialog(ctx, R.style.ProgressBarKY);

        User userInfos = com.jaldarix.tools.AppDatasManager.getUserAppDatas(ctx);

        final LayoutInflater layoutInflater = LayoutInflater.from(thisActivity);

        // Only non-null stored values are copied, so a field with no stored value keeps its layout
        // default.
        if (userInfos.getUserInfos().getJob() != null) {
            etJob.setText(userInfos.getUserInfos().getJob());
        }

        if (userInfos.getUserInfos().getJobSociety() != null) {
            etSociety.setText(userInfos.getUserInfos().getJobSociety());
        }

        if (userInfos.getUserInfos().getResume() != null) {
            etResume.setText(userInfos.getUserInfos().getResume());
        }

        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Buttons are added in the same order as getSphereLabels, which lets submit map the
        // checked child index back to a label by position.
        if (!mSphere.getSphereLabels().isEmpty()) {
            for (SphereLabel sLabel : mSphere.getSphereLabels()) {
                RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.item_radio_labels, null, true);
                rb.setText(sLabel.getLabel());

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The left, top and right margins come from Helper.pxFromDp with 8 and the bottom
                // margin is 0, so every label gets the same spacing.
                params.setMargins((int) Helper.pxFromDp(this, 8), (int) Helper.pxFromDp(this, 8), (int) Helper.pxFromDp(this, 8), 0);
                rgLabels.addView(rb, params);
            }
        } else {
            tvLabelsTitle.setVisibility(View.GONE);
            sphereHasLabels = false;
        }
    }

    /**
     * Back runs the same validation and submission as the button, so with an empty job or company,
     * or no label chosen, the errors are shown and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        submit();
    }

    private void submit() {
        // getCheckedRadioButtonId gives -1 when no button is checked; findViewById then finds no
        // view and indexOfChild yields -1, which both checks below treat as no choice.
        int radioButtonId = rgLabels.getCheckedRadioButtonId();
        int checkedIndex = rgLabels.indexOfChild(findViewById(radioButtonId));

        if (checkedIndex != -1) {
            mUserLabelChoiceId = mSphere.getSphereLabels().get(checkedIndex).getId();
        }

        // cancel starts true and any failed check sets it to false; the request is sent only while
        // it is still true. Example: job filled, company empty and no labels gives false, so only
        // the company error is shown.
        Boolean cancel = true;

        String job = etJob.getText().toString();
        String society = etSociety.getText().toString();
        String resume = etResume.getText().toString();

        if (job.isEmpty()) {
            cancel = false;
            etJob.setError(ctx.getResources().getString(R.string.can_not_be_null));
        }

        if (society.isEmpty()) {
            cancel = false;
            etSociety.setError(ctx.getResources().getString(R.string.can_not_be_null));
        }

        if (!mSphere.getSphereLabels().isEmpty() && checkedIndex == -1) {
            cancel = false;

            // The dialog only informs: its button just dismisses it, and a ClassCastException
            // while building or showing it is caught so submit still returns normally.
            try {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.category))
                        .setMessage(getString(R.string.make_a_choice))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            } catch (java.lang.ClassCastException ce) {

            }
        }

        if (!cancel) {
        } else {
            // Without network a toast is shown and no dialog is opened, so nothing has to be
            // closed.
            if (Helper.isOnlineTest(ctx)) {
                Helper.startLoadingDialog(ctx, progress);

                // A new task is created for each submission because an AsyncTask instance can be
                // executed only once.
                mPostProfileTask = new PostProfileTask(job, society, resume);
                mPostProfileTask.execute((Void) null);
            } else {
                Helper.messageToaster(ctx, ctx.getResources().getString(R.string.no_network));
            }
        }
    }

    /**
     * Serializes the sphere, including any user sphere just stored on it, back to JSON for
     * SwipeCardActivity and asks it to reload home; this activity is not finished here.
     */
    private void gotoSwipe(Sphere mSphere) {
        String json = new Gson().toJson(mSphere);
        final Intent shareIntent = new Intent(ctx, SwipeCardActivity.class);
        shareIntent.putExtra("sphere", json);
        shareIntent.putExtra("force_reload_home", true);

        startActivity(shareIntent);
    }

    /**
     * Sends the chosen label for the sphere; it is started only from PostProfileTask's success
     * callback, after the profile was saved.
     */
    public class PostUserSphereLabel extends AsyncTask<Void, Void, Boolean> {

        private final Integer mSphereId;
        private final Integer mUserLabelId;

        private final Activity activity;

        PostUserSphereLabel(Activity thisActivity, Integer idSphere, Integer idUserLabel) {
            mSphereId = idSphere;
            mUserLabelId = idUserLabel;

            activity = thisActivity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ApiServicesInterface api = ApiServiceProvider.getInstance(activity).getApiService();

            try {
                RestCallback callback = new RestCallback<UserSphere>() {
                    @Override
                    public void success(UserSphere object, Response response) {

                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(activity, progress);
                        }

                        // Storing the returned user sphere on mSphere before gotoSwipe puts it
                        // into the JSON passed on.
                        mSphere.setUserSphere(object);

                        gotoSwipe(mSphere);
                    }

                    @Override
                    public void failure(RestError restError) {

                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(activity, progress);
                        }

                        // On failure the user stays on this screen and can submit again, which
                        // reposts the profile before the label.
                        mPostUserSphereLabelTask = null;
                        Helper.messageToaster(activity, ctx.getResources().getString(R.string.generic_error));
                    }
                };

                api.postUserSphereLabel(ApiServiceProvider.getAccessTokenUser(activity),
                        mSphereId, mUserLabelId, callback);

            } catch (RetrofitError err) {
                Log.e("App", "Register failed");
                Log.e("App", "/" + err.getMessage());

                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());

                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            mPostUserSphereLabelTask = null;
        }
    }

    /**
     * Sends job, company and summary as a profile update, passing null for the other profile
     * arguments of postProfile.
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

            ApiServicesInterface api = ApiServiceProvider.getInstance(ctx).getApiService();

            try {
                RestCallback callback = new RestCallback<User>() {
                    @Override
                    public void success(User object, Response response) {

                        // With labels the dialog is left open, since PostUserSphereLabel closes it
                        // when its own request ends; the returned user is saved in both branches
                        // before moving on.
                        if (sphereHasLabels) {
                            AppDatasManager.setAppDatas(ctx, object, "user");
                            mPostUserSphereLabelTask = new PostUserSphereLabel(thisActivity, mSphere.getId(), mUserLabelChoiceId);
                            mPostUserSphereLabelTask.execute((Void) null);
                        } else {
                            if (progress.isShowing()) {
                                Helper.stopLoadingDialog(ctx, progress);
                            }

                            AppDatasManager.setAppDatas(ctx, object, "user");

                            gotoSwipe(mSphere);
                        }
                    }

                    @Override
                    public void failure(RestError restError) {

                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(ctx, progress);
                        }

                        mPostProfileTask = null;
                        Helper.messageToaster(ctx, ctx.getResources().getString(R.string.generic_error));
                    }
                };

                api.postProfile(ApiServiceProvider.getAccessTokenUser(ctx), null, null,
                        mJob, mSociety, null, mResume, null, callback);

            } catch (RetrofitError err) {
                Log.e("App", "Register failed");
                Log.e("App", "/" + err.getMessage());

                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());

                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            mPostProfileTask = null;
        }
    }

}
