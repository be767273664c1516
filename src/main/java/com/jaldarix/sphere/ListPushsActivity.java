/*
 * Shows the push messages of one sphere, whose id comes from the "sphere_id" extra. When online,
 * onCreate opens a loading dialog and starts GetSphereTask. The task hands the request to the API
 * service with a callback. On success the callback stores the sphere and calls initListPush, which
 * sorts the pushes newest first and binds them to the ListView. Leaving the screen, by the back
 * arrow or the system back button, goes through manageReturn. manageReturn either closes the
 * screen or, when the "come_from_push" extra was set, opens MainActivity instead.
 */
package com.jaldarix.sphere;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.models.v2.SpherePush;
import com.jaldarix.sphere.adapters.ListPushsAdapter;
import com.jaldarix.tools.Helper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListPushsActivity extends AppCompatActivity {

    private Context ctx = this;
    private Activity thisActivity = this;

    /**
     * Holds the "sphere_id" extra, which is 0 when the bundle exists but lacks the key, and is
     * sent unchanged to the request.
     */
    private Integer mSphereId = null;
    /**
     * Decides in manageReturn whether leaving reopens MainActivity; it stays false when the
     * "come_from_push" extra is missing.
     */
    private Boolean bPush = false;

    private ProgressDialog progress;

    private GetSphereTask mGetSphereTask;

    /**
     * The success callback sets this before calling initListPush, which reads its cover, so that
     * order in the callback must be kept.
     */
    private Sphere mSphere;

    //UI
    private ListView lvPushs;
    private ImageView ivBack;
    private LinearLayout llEmptyState;
    private ListPushsAdapter adapter;
    //END UI

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_pushs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ctx.getResources().getColor(R.color.sphere_statusBar));
        }
        //get extras datas
        try {
            Bundle extras = getIntent().getExtras();
            // getInt returns 0 when the key is absent. Only a missing extras bundle reaches the
            // catch, which shows a toast and finishes.
            mSphereId = extras.getInt("sphere_id");
        } catch (NullPointerException e) {
            Helper.messageToaster(ctx, ctx.getResources().getString(R.string.generic_error));
            thisActivity.finish();
            return;
        }

        try {
            Bundle extras = getIntent().getExtras();
            bPush = extras.getBoolean("come_from_push");
        } catch (NullPointerException e) {
            bPush = false;
        }

        // Get UI element from xml
        lvPushs = (ListView) findViewById(R.id.lvPushs);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llEmptyState = (LinearLayout) findViewById(R.id.llEmptyState);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                manageReturn();
            }
        });

        // This dialog is opened before the request and closed only by the request's success or
        // failure callback.
        progress = new ProgressDialog(ctx, R.style.ProgressBarKY);

        // Get sphere if connected
        if (Helper.isOnline(ctx)) {
            Helper.startLoadingDialog(ctx, progress);
            mGetSphereTask = new GetSphereTask(mSphereId, null, null);
            mGetSphereTask.execute((Void) null);
        } else { //if not redirect to no network
            Helper.launchNotConnectedScreen(thisActivity, MainActivity.TAB_HOME_ID);
        }
    }

    @Override
    public void onBackPressed() {
        manageReturn();
        super.onBackPressed();
    }

    /**
     * The pushes are sorted in place and handed to the adapter together with the cover of mSphere,
     * not of pSphere, so mSphere must already be assigned.
     */
    private void initListPush(Sphere pSphere) {
        List<SpherePush> pushs = pSphere.getSpherePushs();

        // A push with a null date makes compareTo throw here; the catch swallows it and the list
        // is shown in whatever order the sort left it.
        try {
            // sort notif in DESC order (newest first)
            Collections.sort(pushs, new Comparator<SpherePush>() {
                @Override
                public int compare(SpherePush o1, SpherePush o2) {
                    // Comparing o2 to o1 reverses the natural order: given an older and a newer
                    // push, the newer one sorts first.
                    return o2.getDate().compareTo(o1.getDate());
                }
            });
        } catch (NullPointerException e) {

        }

        adapter = new ListPushsAdapter(ctx, pushs, mSphere.getCover());
        lvPushs.setAdapter(adapter);
        // The empty-state layout takes the list's place whenever the adapter holds zero pushes.
        lvPushs.setEmptyView(llEmptyState);
    }

    public void goToMainActivity() {
        Intent goToMain = new Intent(ctx, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity, so the user lands on
        // the main screen instead of stacking a new one over this list.
        goToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToMain);
        finish();
    }

    /**
     * Used by both the back arrow and onBackPressed, so both exits behave the same way for the
     * push and non-push cases.
     */
    private void manageReturn() {
        if (bPush){
            goToMainActivity();
        } else {
            finish();
        }
    }

    // Function call if it's possible to request data from server
    public class GetSphereTask extends AsyncTask<Void, Void, Boolean> {

        private final Integer mSphereId;
        private final Double mLatitude;
        private final Double mLongitude;

        GetSphereTask(Integer sphereId, Double latitude, Double longitude) {
            mSphereId = sphereId;
            mLatitude = latitude;
            mLongitude = longitude;
        }

        /**
         * The request takes a callback, so this method only queues it; true means getSphere did
         * not throw, and the list itself is filled later in success.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                RestCallback restCallback = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {
                        // Failure closes the dialog and shows the server message, leaving the list
                        // unset and without its empty view.
                        Helper.stopLoadingDialog(ctx, progress);
                        Helper.messageToaster(ctx, restError.getMessage());
                    }

                    @Override
                    public void success(Sphere pSphereJSON, Response response) {
                        Helper.stopLoadingDialog(ctx, progress);
                        mSphere = pSphereJSON;
                        initListPush(pSphereJSON);
                    }
                };
                //envoyer la requete
                apiService.getSphere(ApiServiceProvider.getAccessTokenUser(ctx), mSphereId, mLatitude , mLongitude, restCallback);

            } catch (RetrofitError e) {
                return false;
            } catch (Exception e){
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            mGetSphereTask = null;
        }
    }
}
