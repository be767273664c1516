/*
 * Lets the user search the members of a sphere passed as JSON in the "sphere" extra. onCreate
 * copies the intent's member list, opens a loading dialog and, when online, runs
 * GetSphereAllMembersSearchTask. Its success callback replaces the list with the server's and
 * rebuilds the adapter; offline, or when the request fails, the intent's list is shown. Text typed
 * in the search field goes to the current adapter's filter, and the close icon finishes the
 * activity.
 */
package com.jaldarix.sphere;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.models.v2.UserProfile;
import com.jaldarix.sphere.adapters.SwipeSearchAdapter;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SwipeSearchActivity extends AppCompatActivity {
    private Context ctx = this;

    private SwipeSearchAdapter adapterSearch;

    private ListView lvSearch;
    private EditText etSearch;
    private ImageView ivClose;

    private ProgressDialog progress;

    private Sphere mSphere;

    /**
     * The member list being shown; it is replaced as a whole, not changed in place, when the
     * server list arrives.
     */
    private ArrayList<UserProfile> mMembers;

    private GetSphereAllMembersSearchTask mGetSphereAllMembersSearchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_search);

        Bundle extras = getIntent().getExtras();

        try {
            String sphereJson = extras.getString("sphere");
            mSphere = new Gson().fromJson(sphereJson, new TypeToken<Sphere>() {
            }.getType());

            // A missing bundle, a null JSON string or a sphere without a member list all throw
            // NullPointerException here, which the catch below turns into closing the screen; the
            // copy is a separate list from the parsed sphere's.
            List<UserProfile> _membersList = mSphere.getMembers();
            mMembers = new ArrayList<>(_membersList);

        } catch (NullPointerException e) {
            Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));
            finish();
            return;
        }

        lvSearch = (ListView) findViewById(R.id.lvSearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
        ivClose = (ImageView) findViewById(R.id.ivClose);

        // One dialog for this activity, opened before loading and closed by whichever path
        // finishes it.
        progress = new ProgressDialog(ctx, R.style.ProgressBarKY);

        // LISTVIEW
        Helper.startLoadingDialog(ctx, progress);
        // Online, the full member list is fetched from the server. Offline or when that fails, the
        // members carried in the intent are shown and the dialog is closed.
        if (Helper.isOnline(ctx)) {
            mGetSphereAllMembersSearchTask = new GetSphereAllMembersSearchTask(mSphere.getId());
            mGetSphereAllMembersSearchTask.execute((Void) null);
        } else {
            reloadListView();

            if (progress.isShowing()) {
                Helper.stopLoadingDialog(ctx, progress);
            }
        }
        // FILTER
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                adapterSearch.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds a new adapter over mMembers and attaches it, replacing any earlier one; the offline
     * path and both callbacks call it.
     */
    private void reloadListView() {
        adapterSearch = new SwipeSearchAdapter(ctx, mMembers);
        lvSearch.setAdapter(adapterSearch);
    }

    /**
     * Fetches the complete member list for one sphere id; its result reaches the screen only
     * through the callback below.
     */
    public class GetSphereAllMembersSearchTask extends AsyncTask<Void, Void, Boolean> {

        private final Integer mSphereId;

        GetSphereAllMembersSearchTask(Integer id) {
            mSphereId = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ApiServicesInterface api = ApiServiceProvider.getInstance(ctx).getApiService();

            try {
                RestCallback callback = new RestCallback<Sphere>() {
                    @Override
                    public void success(Sphere object, Response response) {

                        // The server list fully replaces the intent's copy before the view is
                        // rebuilt.
                        mMembers = new ArrayList<UserProfile>(object.getMembers());

                        reloadListView();

                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(ctx, progress);
                        }
                    }

                    @Override
                    public void failure(RestError restError) {

                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(ctx, progress);
                        }

                        // The members carried in the intent are shown instead, as offline.
                        reloadListView();
                        Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));

                        mGetSphereAllMembersSearchTask = null;
                    }
                };

                api.getSphereAllMembersSearch(ApiServiceProvider.getAccessTokenUser(ctx), mSphereId, callback);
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
            // Clearing the field on cancel, as on failure, drops the reference to the finished
            // task.
            mGetSphereAllMembersSearchTask = null;
        }
    }
}
