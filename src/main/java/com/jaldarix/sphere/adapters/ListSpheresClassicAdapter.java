/*
 * Backs a searchable list of sphere cards: each row shows a cover image and a name, and wires
 * three click targets (members, details and more-info) whose behaviour depends on whether the user
 * is authenticated and on what Helper's access checks return for that sphere. A password dialog
 * opens when a check answers "ask_password", and sendPassword then starts one of two password
 * tasks; an allowed members click starts GetSphereMembersTask directly. Each task calls the API
 * with the sphere id and the stored latitude and longitude. Its RestCallback then opens the next
 * activity or toasts an error. One shared ProgressDialog is started before each request and
 * stopped in each callback that ends it. getFilter swaps the items list and keeps the full list in
 * originialItems.
 */
package com.jaldarix.sphere.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.CoverSize;
import com.jaldarix.models.v2.ResultAlgoSphere;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.sphere.CustomWebViewActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.RegisterActivity;
import com.jaldarix.sphere.SphereDetailsActivity;
import com.jaldarix.sphere.SphereEnterActivity;
import com.jaldarix.sphere.SwipeCardActivity;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;
import com.jaldarix.tools.RoundedCornersTransform;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListSpheresClassicAdapter extends BaseAdapter implements Filterable {

    /**
     * Dialog type keys: createDialog uses them to pick the prompt text, and sendPassword uses them
     * to pick which password task and endpoint to run.
     */
    private static final String DIALOG_TYPE_DETAIL = "dialog_type_detail";
    private static final String DIALOG_TYPE_MEMBERS = "dialog_type_members";

    /**
     * Rows shown by getCount, getItem and getView; the constructor stores the caller's list, and
     * publishResults replaces this field with each filter result.
     */
    private List<Sphere> items = new ArrayList<>();
    private Context context;
    private Activity activity;
    /**
     * Single loading dialog shared by every click and task; callers check isShowing before
     * starting or stopping it so repeated clicks don't stack dialogs.
     */
    private ProgressDialog progress;

    private LinearLayout llSeeMembers;


    /**
     * full list kept while the items are filtered by search
     */
    private List<Sphere> originialItems;

    // ASyncTasks
    private PostSphereMembersPasswordTask mPostSphereMembersPasswordTask;
    /**
     * Each field holds the most recently started task of its kind; a new click overwrites it, and
     * the task's onCancelled sets it back to null.
     */
    private PostSpherePasswordTask mPostSpherePasswordTask;
    private GetSphereMembersTask mGetSphereMembersTask;



    /**
     * context is used for inflating rows, building intents and reading resources; activity is only
     * used to finish the host screen in one unauthenticated members path.
     */
    public ListSpheresClassicAdapter(Context context, Activity activity, List<Sphere> items) {
        this.context = context;
        this.items = items;
        this.activity = activity;
        progress = new ProgressDialog(context, R.style.ProgressBarKY);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids refer to positions in the current, possibly
        // filtered, list.
        return position;
    }

    /**
     * A null convertView gets a freshly inflated row and a new holder; a recycled row reuses the
     * holder from its tag. Views are looked up and the tag set again on each bind, and all three
     * click handlers are reassigned so a recycled row never keeps another sphere's listener.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SphereHolder holder = null;

        if (convertView == null) {
            holder = new SphereHolder();
            convertView = LayoutInflater.
                    from(context).
                    inflate(R.layout.list_sphere_item, parent, false);
        } else {
            holder = (SphereHolder) convertView.getTag();
        }

        // A null entry returns the row without binding any text, image or listener.
        final Sphere sphItem = items.get(position);
        if (sphItem != null) {
            holder.tvSphereName = (TextView) convertView.findViewById(R.id.tvSphereName);
            holder.tvMoreInfos = (TextView) convertView.findViewById(R.id.tvMoreInfos);
            holder.ivSphereCover = (ImageView) convertView.findViewById(R.id.ivSphereCover);
            holder.rlTime = (RelativeLayout) convertView.findViewById(R.id.rlTime);
            holder.rlCover = (RelativeLayout) convertView.findViewById(R.id.rlCover);
            holder.llSeeMembers = (LinearLayout) convertView.findViewById(R.id.llSeeMembers);
            holder.llDetail = (LinearLayout) convertView.findViewById(R.id.llDetail);
            convertView.setTag(holder);

            // The cover container takes the width and height Helper computes for the argument 30
            // before Picasso loads, so fit() measures against those bounds.
            CoverSize coverSize = Helper.getCalculatedCoverSizes(context, 30);
            holder.rlCover.getLayoutParams().height = coverSize.getHeight();
            holder.rlCover.getLayoutParams().width = coverSize.getWidth();

            // OR-ing the flag adds the underline while keeping any paint flags already set on the
            // text.
            holder.tvMoreInfos.setPaintFlags(holder.tvMoreInfos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // The time block is hidden for every row in this list.
            holder.rlTime.setVisibility(View.GONE);

            // Only the top corners of the cover are rounded (CornerType.TOP).
            RoundedCornersTransform transform =
                    new RoundedCornersTransform(10, 0, RoundedCornersTransform.CornerType.TOP);

            // Until the cover URL loads, the default sphere cover placeholder is shown; calling
            // into() on a recycled ImageView replaces any earlier Picasso request for that view.
            Picasso.with(context).
                    load(sphItem.getCover()).
                    placeholder(R.drawable.cover_sphere_default).
                    fit().
                    centerCrop()
                    .transform(transform)
                    .into(holder.ivSphereCover);
            holder.tvSphereName.setText(sphItem.getName());

            final LinearLayout btnLayout = holder.llSeeMembers;
            final LinearLayout btnDetailLayout = holder.llDetail;
            final TextView tvInfo = holder.tvMoreInfos;
            // Authentication is read once per bind and captured by all three handlers, so a click
            // uses the state from when the row was drawn.
            final Boolean isAuth = Helper.checkiFAuth(context);
            manageButtonMembers(btnLayout, sphItem, isAuth);
            manageClickDetail(btnDetailLayout, sphItem, isAuth);
            manageClickInfo(tvInfo, sphItem, isAuth);
        }
        return convertView;
    }


    /**
     * Filters the spheres whose lowercased name contains the search text
     */
    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // items is only replaced on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Sphere> filtered = new ArrayList<>();

                // The first filter pass snapshots the current items as the full list; every later
                // pass searches originialItems, so both narrowing and widening a search work.
                // Example: with "Paris" and "Lyon", typing "ly" keeps only Lyon, and changing it
                // to "par" finds Paris again from the snapshot.
                if (originialItems == null) {
                    originialItems = items;
                }

                if (constraint != null) {
                    if (originialItems != null && originialItems.size() > 0) {
                        for (Sphere sphere : originialItems) {
                            // Both the sphere name and the constraint are lowercased before the
                            // contains check.
                            if (sphere.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filtered.add(sphere);
                            }
                        }
                    }
                    // The result list is set only when a constraint was given.
                    results.values = filtered;
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the filter result and redraws, so getCount and getView read the
                // filtered list from now on.
                items = (List<Sphere>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Manage click on button "Members"
     *
     * @param btnLayout linear layout
     * @param sphere    Sphere
     * @param isAuth    is auth
     */
    private void manageButtonMembers(LinearLayout btnLayout, final Sphere sphere, final Boolean isAuth) {

        // Authenticated users: an allowed sphere loads its members on click, and "ask_password"
        // opens the members password dialog. Users who are not authenticated go to
        // RegisterActivity: with sphere id, type and can_enter when details are visible, otherwise
        // with force_return_to_main_activity.
        if (isAuth) {
            ResultAlgoSphere canEnterAlo = Helper.canEnterInThisSphere(sphere);

            if ( canEnterAlo.getCanEnter() ) {
                enterInSphereValid(btnLayout, sphere);
            }
            else {
                String needAction = canEnterAlo.getAction() ;
                // Only the "ask_password" action installs a listener in this branch; any other
                // clears the one a recycled row may hold.
                switch (needAction) {
                    case "ask_password":
                        btnLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               launchNeedPasswordDialog(sphere, DIALOG_TYPE_MEMBERS);
                            }
                        });
                        break;
                    default:
                        btnLayout.setOnClickListener(null);
                        break;
                }
            }
        }
        else {
            // For users who are not authenticated the details check, not the enter check, decides
            // which registration intent is sent.
            ResultAlgoSphere canSeeDetailSphereAlgo = Helper.canSeeDetailsOfThisSphere(sphere) ;
            if ( canSeeDetailSphereAlgo.getCanEnter() ) {
                btnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, RegisterActivity.class);
                        i.putExtra("sphere_id", sphere.getId());
                        i.putExtra("sphere_type", sphere.getSphereType().getName());
                        i.putExtra("can_enter", true);
                        context.startActivity(i);
                    }
                });
            }
            else {
                btnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, RegisterActivity.class);
                        i.putExtra("force_return_to_main_activity", true);
                        context.startActivity(i);
                        // This is the only path in the adapter that finishes the host activity
                        // after starting registration.
                        activity.finish();
                    }
                });
            }
        }
    }

    /**
     * Manage click on button "More Infos"
     *
     * @param tvInfo    textview
     * @param sphItem   Sphere
     * @param isAuth     is auth
     */
    private void manageClickInfo( final TextView tvInfo, final Sphere sphItem, final Boolean isAuth) {

        // Unlike the other two buttons, the details check runs at click time. Authenticated and
        // allowed opens the sphere's custom button 2 URL in a web view; "ask_password" opens the
        // detail password dialog; not authenticated goes to registration without finishing the
        // host activity.
        tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultAlgoSphere canSeeDetailSphereAlgo = Helper.canSeeDetailsOfThisSphere(sphItem) ;
                if ( isAuth ) {
                    if ( canSeeDetailSphereAlgo.getCanEnter() ) {
                        Intent i = new Intent(context, CustomWebViewActivity.class);
                        i.putExtra("url", sphItem.getCustomButton2Url());
                        i.putExtra("main_activity", true);
                        context.startActivity(i);
                    } else {

                        String needAction = canSeeDetailSphereAlgo.getAction();
                        // Only "ask_password" is handled here; any other action makes the click do
                        // nothing.
                        switch (needAction) {
                            case "ask_password":
                                launchNeedPasswordDialog(sphItem, DIALOG_TYPE_DETAIL);
                                break;
                        }
                    }
                }
                else {
                    Intent i = new Intent(context, RegisterActivity.class);
                    i.putExtra("force_return_to_main_activity", true);
                    context.startActivity(i);
                }
            }
        });
    }



    /**
     * Manage click on button "Details"
     *
     * @param btnDetailLayout linear layout
     */
    private void manageClickDetail(LinearLayout btnDetailLayout, final Sphere sphere, final Boolean isAuth) {

        // The check is evaluated once at bind. Both branches open SphereDetailsActivity when
        // allowed; they differ only when access is denied.
        ResultAlgoSphere canSeeDetailSphereAlgo = Helper.canSeeDetailsOfThisSphere(sphere) ;

        if ( isAuth ) {
            if ( canSeeDetailSphereAlgo.getCanEnter() ) {
                btnDetailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, SphereDetailsActivity.class);
                        i.putExtra("sphere_id", sphere.getId());
                        i.putExtra("sphere_type", sphere.getSphereType().getName());
                        context.startActivity(i);
                    }
                });
            }
            else {
                // "ask_password" installs a listener that prompts for the detail password; any
                // other action clears the listener left on a recycled row.
                String needAction = canSeeDetailSphereAlgo.getAction() ;
                switch (needAction) {
                    case "ask_password":
                        btnDetailLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchNeedPasswordDialog(sphere, DIALOG_TYPE_DETAIL);
                            }
                        });
                        break;
                    default:
                        btnDetailLayout.setOnClickListener(null);
                        break;
                }
            }
        }
        else {
            if ( canSeeDetailSphereAlgo.getCanEnter() ) {
                btnDetailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, SphereDetailsActivity.class);
                        i.putExtra("sphere_id", sphere.getId());
                        i.putExtra("sphere_type", sphere.getSphereType().getName());
                        context.startActivity(i);
                    }
                });
            }
            else {
                // Unlike the members button, this registration path leaves the host activity open.
                btnDetailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, RegisterActivity.class);
                        i.putExtra("force_return_to_main_activity", true);
                        context.startActivity(i);
                    }
                });
            }
        }
    }




    /**
     * Creates the password dialog
     *
     * @param sphere Current Sphere
     */
    private Dialog createDialog(final Sphere sphere, final String dialogType) {
        // DIALOG_TYPE_DETAIL gets the detail prompt; any other type, including
        // DIALOG_TYPE_MEMBERS, gets the general one.
        int messageInt =
                dialogType.equals(DIALOG_TYPE_DETAIL) ? R.string.need_password_text_detail : R.string.need_password_text;

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.prompt_password);
        builder.setMessage(messageInt);


        // Set up the input
        final EditText input = new EditText(context);
        // A plain EditText with no input type set is the dialog's only input field; its text is
        // read when Send is pressed.
        builder.setView(input);

        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                String sendPasswordInput = input.getText().toString();

                // Empty input only shows a toast and sends no request.
                if (sendPasswordInput.equals("")) {
                    Helper.messageToaster(context, context.getResources().getString(R.string.please_fill_password));
                }
                else {
                    // The request starts before the dialog is cancelled; the typed password and
                    // the dialog type go to sendPassword.
                    sendPassword(sphere, sendPasswordInput, dialogType);
                    dialog.cancel();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // 2. Get the AlertDialog from create()
        return builder.create();
    }


    /**
     * Show the password dialog
     *
     * @param sphere     Sphere
     * @param dialogType dialog type
     */
    private void launchNeedPasswordDialog(final Sphere sphere, final String dialogType) {

        // A new dialog is built on every call, so no state carries over from an earlier prompt.
        Dialog dialog = createDialog(sphere, dialogType);
        dialog.show();
    }


    /**
     * Load the sphere with its members on click
     *
     * @param btnLayout Layout
     * @param sphere    Sphere
     */
    private void enterInSphereValid(LinearLayout btnLayout, final Sphere sphere) {
        // Each click starts the loading dialog unless it is already up, then creates and runs a
        // new task; the callbacks stop the loading dialog.
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress will stop on network callback
                if (!progress.isShowing()) {
                    Helper.startLoadingDialog(context, progress);
                }
                mGetSphereMembersTask = new GetSphereMembersTask(
                        sphere.getId(),
                        AppDatasManager.getGlobalLatitude(context),
                        AppDatasManager.getGlobalLongitude(context)
                );
                // The single null argument satisfies execute's varargs; doInBackground ignores its
                // params.
                mGetSphereMembersTask.execute((Void) null);
            }
        });
    }


    /**
     * Send password
     */
    private void sendPassword(final Sphere sphere, final String sendPasswordInput, final String dialogType) {

        // The loading dialog is shown before the task starts; the task's callbacks stop it on both
        // success and failure.
        if (!progress.isShowing()) {
            Helper.startLoadingDialog(context, progress);
        }

        // Detail passwords go to postSphere and open the details screen; members passwords go to
        // postSphereWithMembers and open the enter or swipe screen.
        if (dialogType.equals(DIALOG_TYPE_DETAIL)) {
            mPostSpherePasswordTask = new PostSpherePasswordTask(
                    sphere.getId(),
                    sendPasswordInput,
                    AppDatasManager.getGlobalLatitude(context),
                    AppDatasManager.getGlobalLongitude(context)
            );
            mPostSpherePasswordTask.execute((Void) null);
        }
        else if (dialogType.equals(DIALOG_TYPE_MEMBERS)) {
            mPostSphereMembersPasswordTask = new PostSphereMembersPasswordTask(
                    sphere.getId(),
                    sendPasswordInput,
                    AppDatasManager.getGlobalLatitude(context),
                    AppDatasManager.getGlobalLongitude(context)
            );
            mPostSphereMembersPasswordTask.execute((Void) null);
        }
    }


    /**
     * Redirect to Sphere Enter Activity
     *
     * @param sphere Sphere
     */
    private void redirectToSphereEnterActivity(Sphere sphere) {
        // The whole sphere is passed as a Gson JSON string under "sphere", so the receiving
        // activity must parse it back.
        String sphereJson = new Gson().toJson(sphere);
        Intent i = new Intent(context, SphereEnterActivity.class);
        i.putExtra("sphere", sphereJson);
        context.startActivity(i);
        // The loading dialog is stopped only after the next activity has been started.
        if (progress.isShowing()) {
            Helper.stopLoadingDialog(context, progress);
        }
    }

    /**
     * Redirect to Sphere Swipe Activity
     *
     * @param sphere Sphere
     */
    private void redirectToSphereSwipeActivity(Sphere sphere) {
        // Same as the enter redirect, plus force_reload_home so the home screen reloads later.
        String sphereJson = new Gson().toJson(sphere);
        Intent i = new Intent(context, SwipeCardActivity.class);
        i.putExtra("sphere", sphereJson);
        i.putExtra("force_reload_home", true);
        context.startActivity(i);
        if (progress.isShowing()) {
            Helper.stopLoadingDialog(context, progress);
        }
    }


    /**
     * View holder of a list item
     */
    private static class SphereHolder {
        /**
         * References cached per row so recycled rows reuse one holder object.
         */
        TextView tvSphereName, tvMoreInfos;
        ImageView ivSphereCover;
        RelativeLayout rlTime, rlCover;
        LinearLayout llSeeMembers, llDetail;
    }


    /**
     * Loads the sphere with its members, then opens it.
     */
    public class GetSphereMembersTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Values captured at creation, so a later change to the stored location doesn't affect a
         * running task.
         */
        private final Integer mSphereId;
        private final Double mLatitude;
        private final Double mLongitude;


        GetSphereMembersTask(Integer sphereId, Double latitude, Double longitude) {
            mSphereId = sphereId;
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The service comes from the ApiServiceProvider instance for this context.
            ApiServicesInterface apiService =
                    ApiServiceProvider.getInstance(context).getApiService();

            try {
                // The request's outcome is handled entirely in this callback; doInBackground's
                // return value only reflects whether building or starting the call threw.
                RestCallback<Sphere> cb = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(context, progress);
                        }
                        Helper.messageToaster(context, restError.getMessage());
                    }

                    @Override
                    public void success(Sphere sphere, Response response) {
                        // If checkEnterInSphereInfos returns false, the user goes to
                        // SphereEnterActivity; if it returns true, the user goes straight to the
                        // swipe screen. Both redirects stop the loading dialog.
                        if (!Helper.checkEnterInSphereInfos(AppDatasManager.getUserAppDatas(context), sphere)) {
                            redirectToSphereEnterActivity(sphere);
                        } else {
                            redirectToSphereSwipeActivity(sphere);
                        }
                    }
                };

                // The user's access token, sphere id and coordinates are passed along with the
                // callback.
                apiService.getSphereWithMembers(
                        ApiServiceProvider.getAccessTokenUser(context),
                        mSphereId,
                        mLatitude,
                        mLongitude,
                        cb);

            } catch (RetrofitError e) {
                // Exceptions while starting the call turn into a false result; no toast is shown
                // for them.
                return false;
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            // Clears the field so the adapter no longer holds the cancelled task.
            mGetSphereMembersTask = null;
        }
    }


    /**
     * check password to see if enter in sphere
     */
    public class PostSpherePasswordTask extends AsyncTask<Void, Void, Boolean> {

        private final Integer mSphereId;
        private final String mPassword;
        private final Double mLatitude;
        private final Double mLongitude;


        PostSpherePasswordTask(Integer sphereId, String password, Double latitude, Double longitude) {
            mSphereId = sphereId;
            mPassword = password;
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ApiServicesInterface apiService =
                    ApiServiceProvider.getInstance(context).getApiService();

            try {
                RestCallback<Sphere> cb = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {
                        // The loading dialog is stopped before any message, so the toast appears
                        // over the list.
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(context, progress);
                        }
                        try {
                            // A 403 code shows the localized invalid-password text; any other code
                            // shows the server's message. Example: code 403 gives
                            // error_invalid_password, 500 gives restError's own message. If
                            // getCode() is null, equals throws NullPointerException and the catch
                            // falls back to the server's message.
                            if ( restError.getCode().equals(403) ) {
                                Helper.messageToaster(context, context.getResources().getString(R.string.error_invalid_password));
                            }
                            else {
                                Helper.messageToaster(context, restError.getMessage());
                            }
                        }
                        catch (NullPointerException e) {
                            Helper.messageToaster(context, restError.getMessage());
                        }

                    }

                    @Override
                    public void success(Sphere sphere, Response response) {

                        // An accepted password opens the details screen for the sphere the server
                        // returned, using its id and type name.
                        Intent i = new Intent(context, SphereDetailsActivity.class);
                        i.putExtra("sphere_id", sphere.getId());
                        i.putExtra("sphere_type", sphere.getSphereType().getName());

                        // Force to reload user datas in home activity
                        i.putExtra("force_reload_home", true);

                        context.startActivity(i);

                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(context, progress);
                        }
                    }
                };

                apiService.postSphere(
                        ApiServiceProvider.getAccessTokenUser(context),
                        mSphereId,
                        mPassword,
                        mLatitude,
                        mLongitude,
                        cb);

            } catch (RetrofitError e) {
                return false;
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            mPostSpherePasswordTask = null;
        }
    }


    /**
     * check password to see if enter in sphere MEMBERS
     */
    public class PostSphereMembersPasswordTask extends AsyncTask<Void, Void, Boolean> {

        private final Integer mSphereId;
        private final String mPassword;
        private final Double mLatitude;
        private final Double mLongitude;


        PostSphereMembersPasswordTask(Integer sphereId, String password, Double latitude, Double longitude) {
            mSphereId = sphereId;
            mPassword = password;
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ApiServicesInterface apiService =
                    ApiServiceProvider.getInstance(context).getApiService();

            try {
                RestCallback<Sphere> cb = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(context, progress);
                        }
                        try {
                            // Same 403 handling as the detail password task: 403 gets the
                            // invalid-password text, other or null codes get the server's message.
                            if ( restError.getCode().equals(403) ) {
                                Helper.messageToaster(context, context.getResources().getString(R.string.error_invalid_password));
                            }
                            else {
                                Helper.messageToaster(context, restError.getMessage());
                            }
                        }
                        catch (NullPointerException e) {
                            Helper.messageToaster(context, restError.getMessage());
                        }
                    }

                    @Override
                    public void success(Sphere sphere, Response response) {
                        // Same routing as GetSphereMembersTask: false goes to the enter screen,
                        // true goes to the swipe screen.
                        if (!Helper.checkEnterInSphereInfos(AppDatasManager.getUserAppDatas(context), sphere)) {
                            redirectToSphereEnterActivity(sphere);
                        } else {
                            redirectToSphereSwipeActivity(sphere);
                        }
                    }
                };
                // The members endpoint takes the password together with the token, sphere id and
                // coordinates.
                apiService.postSphereWithMembers(
                        ApiServiceProvider.getAccessTokenUser(context),
                        mSphereId,
                        mPassword,
                        mLatitude,
                        mLongitude,
                        cb);

            } catch (RetrofitError e) {
                return false;
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            // Cleared on cancellation, like the other two tasks.
            mPostSphereMembersPasswordTask = null;
        }
    }

}
