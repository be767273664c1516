/*
 * Builds one checkbox per label of the sphere passed in as JSON, ticking those whose ids are in
 * the incoming listFilter extra. Submit collects the ticked ids, shows the loading dialog and
 * starts PostFilterTask, whose callback hands the answered sphere back through setResult and
 * closes the screen. On failure the dialog closes, a toast shows the server message and the screen
 * stays open. listFilter is shared between the submit handler and the task, so it is rebuilt
 * before the task starts. Back finishes without setting a result.
 */
package com.jaldarix.sphere;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.models.v2.SphereLabel;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

import retrofit.client.Response;

/**
 * Label filter of the swipe screen: the sphere's labels to tick. Submitting asks for the members
 * of the ticked labels and returns the sphere with them, the ticked ids and whether none was found.
 */
public class SwipeSettingsActivity extends AppCompatActivity {

    /**
     * Used inside the anonymous listeners and the inner task, where `this` would mean the listener
     * or the task rather than the activity.
     */
    private Context ctx = this;
    private Activity thisActivity = this;

    private Sphere mSphere;
    /**
     * Ids of the ticked labels: first the caller's list, then replaced on each submit and sent
     * back in the result.
     */
    private ArrayList<Integer> listFilter;
    /**
     * One box per label, in the order of getSphereLabels; each tag holds the label id, read back
     * on submit.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_settings);

        // The sphere arrives as Gson JSON under "sphere"; the label loop below needs it to be
        // present.
        mSphere = new Gson().fromJson(getIntent().getStringExtra("sphere"), Sphere.class);
        listFilter = getIntent().getIntegerArrayListExtra("listFilter");
        // A missing extra gives null, and an empty list means no box starts ticked while
        // contains() below keeps working.
        if (listFilter == null) {
            listFilter = new ArrayList<>();
        }
        progress = new ProgressDialog(ctx, R.style.ProgressBarKY);

        LinearLayout llLabels = (LinearLayout) findViewById(R.id.llLabels);
        for (SphereLabel label : mSphere.getSphereLabels()) {
            CheckBox checkBox = new CheckBox(ctx);
            checkBox.setText(label.getLabel());
            checkBox.setTag(label.getId());
            // contains compares with equals, so a label with id 7 is ticked when the list holds 7,
            // e.g. [3, 7].
            checkBox.setChecked(listFilter.contains(label.getId()));
            llLabels.addView(checkBox);
            checkBoxes.add(checkBox);
        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ivSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the boxes each time, so unticked labels drop out; ticking none
                // gives an empty list, posted as {"ids": []}.
                listFilter = new ArrayList<>();
                for (CheckBox checkBox : checkBoxes) {
                    if (checkBox.isChecked()) {
                        listFilter.add((Integer) checkBox.getTag());
                    }
                }
                // Only the task's callbacks close this dialog, on success or on failure.
                Helper.startLoadingDialog(ctx, progress);
                new PostFilterTask().execute((Void) null);
            }
        });
    }

    /**
     * Posts the ticked label ids as {"ids": [..]} and returns the answer to the swipe screen.
     */
    public class PostFilterTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            JsonArray ids = new JsonArray();
            for (Integer id : listFilter) {
                ids.add(new JsonPrimitive(id));
            }
            JsonObject body = new JsonObject();
            body.add("ids", ids);

            ApiServicesInterface api = ApiServiceProvider.getInstance(ctx).getApiService();
            // The answer comes through the callback, not as the task's Boolean result.
            api.postSphereWithMembersFiltered(ApiServiceProvider.getAccessTokenUser(ctx), mSphere.getId(), body, new RestCallback<Sphere>() {
                @Override
                public void success(Sphere sphere, Response response) {
                    Helper.stopLoadingDialog(ctx, progress);
                    Intent data = new Intent();
                    data.putExtra("sphere", new Gson().toJson(sphere));
                    data.putExtra("listFilter", listFilter);
                    // True when the returned sphere has a null or empty member list, e.g. when no
                    // member carries the ticked labels.
                    data.putExtra("forceEmpty", sphere.getMembers() == null || sphere.getMembers().isEmpty());
                    // RESULT_OK is set only here; the caller gets the sphere as JSON, the ticked
                    // ids and forceEmpty.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }

                @Override
                public void failure(RestError restError) {
                    Helper.stopLoadingDialog(ctx, progress);
                    // The ticks are kept, so the user can submit again.
                    Helper.messageToaster(ctx, restError.getMessage());
                }
            });
            return true;
        }
    }
}
