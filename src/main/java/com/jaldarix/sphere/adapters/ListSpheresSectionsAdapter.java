/*
 * Turns a map of timestamp keys to sphere lists into one flat list of section header rows and
 * sphere rows, and binds each sphere row's cover, start time and two tap targets.
 * constructListItems flattens the map into SphereObjectHolder rows, getView renders them, and
 * getFilter narrows them by name. A tap either starts an activity directly or opens a password
 * dialog, whose answer is posted by one of the AsyncTask classes; their callbacks stop the shared
 * progress dialog and route to the details, enter or swipe screen. getView must assign
 * llSeeMembers and llDetail before the manage methods attach listeners through them.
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
import java.util.Map;
import java.util.TreeMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Rows live in items as holders tagged TYPE_ITEM or TYPE_SEPARATOR; getCount, getItem and
 * getItemId all read items by position.
 */
public class ListSpheresSectionsAdapter extends BaseAdapter implements Filterable {

    Context context;
    /**
     * context is used for inflation, resources, toasts and starting activities; activity is only
     * finished from the guest path of the members button.
     */
    private Activity activity;
    /**
     * One progress dialog shared by every request: each start checks isShowing so taps do not
     * stack it, and the failure callbacks or the redirects stop it.
     */
    private ProgressDialog progress;
    private static final String TYPE_ITEM = "item Sphere";
    /**
     * Row type tags compared with equals in getView and the filter; a holder's content is a Sphere
     * for TYPE_ITEM and the Long map key for TYPE_SEPARATOR.
     */
    private static final String TYPE_SEPARATOR = "Separator";

    // need password
    private static final String DIALOG_TYPE_DETAIL = "dialog_type_detail";
    /**
     * Passed through the password dialog to sendPassword to pick which request the password goes
     * with; DIALOG_TYPE_DETAIL also picks the detail wording of the prompt.
     */
    private static final String DIALOG_TYPE_MEMBERS = "dialog_type_members";
    /**
     * Holds the detail button of the row most recently bound in getView; manageClickDetail reads
     * this field, so getView must assign it first in the same call.
     */
    private LinearLayout llDetail;

    /**
     * Last task started for each request; each task's onCancelled sets its field back to null.
     */
    private PostSpherePasswordTask mPostSpherePasswordTask = null;
    /**
     * Members button of the row most recently bound, read by manageButtonMembers and
     * enterInSphereValid right after getView assigns it.
     */
    private LinearLayout llSeeMembers;
    private PostSphereMembersPasswordTask mPostSphereMembersPasswordTask = null;
    private GetSphereMembersTask mGetSphereMembersTask = null;

    List<SphereObjectHolder> items = new ArrayList<SphereObjectHolder>();
    /**
     * Unfiltered rows saved by the first filter; null means no filter has run since the rows were
     * last built.
     */
    List<SphereObjectHolder> originialItems;

    /**
     * Replaced by the constructor with the caller's map, so this TreeMap is only a default and row
     * order follows whichever map is passed.
     */
    Map<Long, List<Sphere>> hashMap = new TreeMap<Long, List<Sphere>>();

    /**
     * Keeps the caller's map by reference; the progress dialog is created once here with the
     * ProgressBarKY style and reused by every request.
     */
    public ListSpheresSectionsAdapter(Context context, Activity activity, Map<Long, List<Sphere>> hashMap) {
        this.context = context;
        this.hashMap = hashMap;
        this.activity = activity;
        progress = new ProgressDialog(context, R.style.ProgressBarKY);

        constructListItems(hashMap);
    }

    public void refresh(Map<Long, List<Sphere>> hashMap) {
        this.hashMap = hashMap;
        // The rows are rebuilt from the new map, and a later filter searches them.
        items = new ArrayList<SphereObjectHolder>();
        originialItems = null;
        constructListItems(hashMap);
        notifyDataSetChanged();
    }

    public void removeAll() {
        // The map is held by reference, so this empties the caller's map too. The rows go with it.
        this.hashMap.clear();
        items = new ArrayList<SphereObjectHolder>();
        originialItems = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever refresh or the filter replaces
        // items.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // convertView is not reused for the two known types: a fresh layout is inflated each time,
        // so listeners from a recycled row never carry over. A holder of any other type returns
        // convertView as it came.
        View v = convertView;
        final SphereObjectHolder item = items.get(i);

        if (item.type.equals(TYPE_ITEM)) {
            v = LayoutInflater.from(this.context).inflate(R.layout.list_sphere_item, viewGroup, false);
            final Sphere data = (Sphere)item.content;

            if (data != null) {
                TextView tvName = (TextView) v.findViewById(R.id.tvSphereName);
                ImageView ivCover = (ImageView) v.findViewById(R.id.ivSphereCover);
                RelativeLayout rlCover = (RelativeLayout) v.findViewById(R.id.rlCover);
                ImageView ivTime = (ImageView) v.findViewById(R.id.ivTime);
                TextView tvTime = (TextView) v.findViewById(R.id.tvTime);

                // Stored in fields rather than locals because the manage methods and
                // enterInSphereValid attach their listeners through these fields.
                llSeeMembers = (LinearLayout) v.findViewById(R.id.llSeeMembers);
                llDetail = (LinearLayout) v.findViewById(R.id.llDetail);

                TextView tvMoreInfos = (TextView) v.findViewById(R.id.tvMoreInfos);
                tvMoreInfos.setPaintFlags(tvMoreInfos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                // The cover box size from Helper is written into the layout params before
                // Picasso's fit() measures the image view.
                CoverSize coverSizes = Helper.getCalculatedCoverSizes(this.context, 30);
                rlCover.getLayoutParams().height = coverSizes.getHeight();
                rlCover.getLayoutParams().width = coverSizes.getWidth();

                // Set time
                if (data.getDateStart() != null) {
                    tvTime.setText(Helper.extractTimeFromTS(data.getDateStart()));

                    // Green marks a sphere running now, white any other; both branches set the
                    // same clock drawable and only the tint differs.
                    if (manageAvailibility(data)) {
                        tvTime.setTextColor(this.context.getResources().getColor(R.color.sphere_green));
                        ivTime.setImageDrawable(this.context.getResources().getDrawable(R.drawable.clock));
                        ivTime.setColorFilter(this.context.getResources().getColor(R.color.sphere_green));
                    }
                    else {
                        tvTime.setTextColor(this.context.getResources().getColor(R.color.sphere_white));
                        ivTime.setImageDrawable(this.context.getResources().getDrawable(R.drawable.clock));
                        ivTime.setColorFilter(this.context.getResources().getColor(R.color.sphere_white));
                    }
                }

                // Set cover
                RoundedCornersTransform rounded_transformation = new RoundedCornersTransform(10, 0, RoundedCornersTransform.CornerType.TOP);
                // fit() waits for ivCover's measured size, then centerCrop and the top-corner
                // rounding run before the image is shown, with the default cover meanwhile.
                Picasso.with(this.context).load(data.getCover()).placeholder(R.drawable.cover_sphere_default).fit().centerCrop().transform(rounded_transformation).into(ivCover);
                tvName.setText(data.getName());

                // Button manager
                this.manageClickDetail(data, Helper.checkiFAuth(this.context));
                this.manageButtonMembers(data, Helper.checkiFAuth(this.context));
            }
        }

        else if (item.type.equals(TYPE_SEPARATOR)) {
            final Long headerTitle = (Long) item.content;

            v = LayoutInflater.from(this.context).inflate(R.layout.list_sphere_item_section, viewGroup, false);

            if (headerTitle != null) {
                TextView tvSectionName = (TextView) v.findViewById(R.id.tvSectionName);

                // Long.MAX_VALUE is the key for the finished section and gets a fixed label; any
                // other key is read as a timestamp and shown as day, month and year.
                if (headerTitle == Long.MAX_VALUE) {
                    tvSectionName.setText(this.context.getResources().getString(R.string.finished));
                }
                else {
                    tvSectionName.setText(Helper.extractDayMonthYearFromTS(headerTitle));
                }
            }
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, but the unfiltered snapshot lives in the adapter
        // field originialItems, so each filter searches the full list rather than the previous
        // result.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<SphereObjectHolder> tempList = new ArrayList<SphereObjectHolder>();

                // The first filter call snapshots the current rows; later calls search that
                // snapshot until refresh or removeAll resets it to null.
                if (originialItems == null) {
                    originialItems = items;
                }

                if(constraint != null) {
                    if (originialItems != null && originialItems.size() > 0) {
                        for(SphereObjectHolder i : originialItems){
                            // Keeps only sphere rows whose name contains the text, ignoring case;
                            // headers are always dropped, so a filtered list has none. An empty
                            // constraint matches every name, giving all sphere rows without
                            // headers.
                            if (i.type.equals(TYPE_ITEM) && ((Sphere)i.content).getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                                tempList.add(i);
                        }
                    }

                    filterResults.values = tempList;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // performFiltering runs off the main thread and publishResults on it, so items is
                // swapped here, on the thread where getView reads it.
                items = (ArrayList<SphereObjectHolder>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Each map entry yields a header holder for its key followed by one holder per sphere in its
     * list, in the map's iteration order; a key with two spheres gives three rows. A null map or
     * null list throws NullPointerException, which is caught, keeping the rows appended so far.
     */
    private void constructListItems(Map<Long, List<Sphere>> hashMap){
        try {
            for (Map.Entry<Long, List<Sphere>> entry : hashMap.entrySet()) {
                // header
                SphereObjectHolder h = new SphereObjectHolder();
                h.type = TYPE_SEPARATOR;
                h.content = entry.getKey();
                items.add(h);

                for (Sphere s : entry.getValue()) {
                    // inner object
                    SphereObjectHolder io = new SphereObjectHolder();
                    io.type = TYPE_ITEM;
                    io.content = s;
                    items.add(io);
                }
            }
        }
        catch (NullPointerException e) {}
    }

    /**
     * Compares in seconds, since currentTimeMillis is divided by 1000 to match the timestamps.
     * Both ends are inclusive: with start 1000 and end 2000, a now of 1000, 1500 or 2000 is
     * available and 2001 is not. getView only calls this once getDateStart is non-null.
     */
    private Boolean manageAvailibility(Sphere sphere) {
        Boolean available = false;
        Long currentTS = System.currentTimeMillis() / 1000L;

        if (sphere.getDateStart() <= currentTS && currentTS <= sphere.getDateEnd()) {
            available = true;
        }

        return available;
    }

    /**
     * Authenticated users who may enter get the members request on tap; when entry needs a
     * password the tap opens the members password dialog, and any other refusal action leaves the
     * button without a listener. Guests go to RegisterActivity.
     */
    private void manageButtonMembers(Sphere sphere, final Boolean usrAuth) {
        // Manage browsing for non authenticated and authenticated users
        if (usrAuth) {
            ResultAlgoSphere res = Helper.canEnterInThisSphere(sphere);

            if (res.getCanEnter()) {
                this.enterInSphereValid(sphere);
            }
            else {
                switch (res.getAction()) {
                    case "ask_password":
                        llSeeMembers.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { launchNeedPasswordDialog(sphere, DIALOG_TYPE_MEMBERS); }
                        });
                        break;
                }
            }
        }
        else {
            // For guests the details check, not the entry check, decides whether the sphere id and
            // type are passed along to registration.
            if (Helper.canSeeDetailsOfThisSphere(sphere).getCanEnter()) {
                llSeeMembers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RegisterActivity.class);
                        intent.putExtra("sphere_id", sphere.getId());
                        intent.putExtra("sphere_type", sphere.getSphereType().getName());
                        intent.putExtra("can_enter", true);
                        context.startActivity(intent);
                    }
                });
            }
            else {
                llSeeMembers.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RegisterActivity.class);
                        intent.putExtra("force_return_to_main_activity", true);
                        context.startActivity(intent);
                        // The host activity is finished after starting registration, unlike the
                        // detail button's guest path, which leaves it open.
                        activity.finish();
                    }
                });
            }
        }
    }

    /**
     * Both authenticated and guest users open SphereDetailsActivity when the details check allows
     * it. An authenticated refusal with ask_password opens the detail password dialog and other
     * actions set no listener; a guest refusal opens RegisterActivity.
     */
    private void manageClickDetail(final Sphere sphere, final Boolean authUser) {
        ResultAlgoSphere res = Helper.canSeeDetailsOfThisSphere(sphere);

        if (authUser) {
            if (res.getCanEnter()) {
                llDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SphereDetailsActivity.class);
                        intent.putExtra("sphere_id", sphere.getId());
                        intent.putExtra("sphere_type", sphere.getSphereType().getName());
                        context.startActivity(intent);
                    }
                });
            }
            else {
                switch (res.getAction()) {
                    case "ask_password":
                        llDetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { launchNeedPasswordDialog(sphere, DIALOG_TYPE_DETAIL); }
                        });
                        break;
                }
            }
        }
        else {
            if (res.getCanEnter()) {
                llDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SphereDetailsActivity.class);
                        intent.putExtra("sphere_id", sphere.getId());
                        intent.putExtra("sphere_type", sphere.getSphereType().getName());
                        context.startActivity(intent);
                    }
                });
            }
            else {
                llDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RegisterActivity.class);
                        intent.putExtra("force_return_to_main_activity", true);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    // DIALOG PASSWORD
    private Dialog createDialog(final Sphere sphere, final String dialogType) {
        // Any dialog type other than DIALOG_TYPE_DETAIL gets the members wording.
        int TEXT = (dialogType.equals(DIALOG_TYPE_DETAIL)) ? R.string.need_password_text_detail : R.string.need_password_text;

        // Creating dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);

        // Setting title and messages
        alert.setTitle(R.string.prompt_password);
        alert.setMessage(TEXT);

        // Creating edit text and button
        final EditText input = new EditText(this.context);
        alert.setView(input);

        alert.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String password = input.getText().toString();

                // An empty entry only shows a toast; no request is sent.
                if (password.equals("")) {
                    Helper.messageToaster(context, context.getResources().getString(R.string.please_fill_password));
                }
                else {
                    // Sending password to server and delete current dialog
                    sendPassword(sphere, password, dialogType);
                    // The request is started before the dialog is cancelled, and the captured
                    // dialogType decides which task runs.
                    dialog.cancel();
                }
            }
        });

        // Cancel delete current dialog
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        return alert.create();
    }

    private void launchNeedPasswordDialog(Sphere sphere, String dialogType) {
        Dialog dialog = createDialog(sphere, dialogType);
        dialog.show();
    }

    /**
     * Only attaches a listener; the members request starts on tap, with the global coordinates
     * read at that moment.
     */
    private void enterInSphereValid(final Sphere sphere) {
        llSeeMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress bar
                if (!progress.isShowing()) {
                    Helper.startLoadingDialog(context, progress);
                }

                // get user sphere informations
                mGetSphereMembersTask = new GetSphereMembersTask(sphere.getId(), AppDatasManager.getGlobalLatitude(context), AppDatasManager.getGlobalLongitude(context));
                // The task reads its inputs from its fields, so the single null parameter is
                // ignored.
                mGetSphereMembersTask.execute((Void) null);
            }
        });
    }

    /**
     * Starts the task matching dialogType with the stored global coordinates; an unknown type
     * starts nothing and shows no progress.
     */
    private void sendPassword(Sphere sphere, String password, String dialogType) {
        if (dialogType.equals(DIALOG_TYPE_DETAIL)) {
            // Progress bar
            if (!progress.isShowing()) {
                Helper.startLoadingDialog(context, progress);
            }

            mPostSpherePasswordTask = new PostSpherePasswordTask(sphere.getId(), password, AppDatasManager.getGlobalLatitude(context), AppDatasManager.getGlobalLongitude(context));
            mPostSpherePasswordTask.execute((Void) null);
        }
        else if (dialogType.equals(DIALOG_TYPE_MEMBERS)) {
            // Progress bar
            if (!progress.isShowing()) {
                Helper.startLoadingDialog(context, progress);
            }

            mPostSphereMembersPasswordTask = new PostSphereMembersPasswordTask(sphere.getId(), password, AppDatasManager.getGlobalLatitude(context), AppDatasManager.getGlobalLongitude(context));
            mPostSphereMembersPasswordTask.execute((Void) null);
        }
    }

    /**
     * The whole sphere goes to SphereEnterActivity as a Gson JSON string under the sphere extra,
     * and the progress dialog is stopped after the activity is started.
     */
    private void redirectToSphereEnterActivity(Sphere data) {
        String json = new Gson().toJson(data);

        Intent intent = new Intent(this.context, SphereEnterActivity.class);
        intent.putExtra("sphere", json);
        context.startActivity(intent);

        if (progress.isShowing()) {
            Helper.stopLoadingDialog(this.context, progress);
        }
    }

    /**
     * Same hand-off as the enter redirect, plus force_reload_home set to true for
     * SwipeCardActivity.
     */
    private void redirectToSphereSwipeActivity(Sphere data) {
        String json = new Gson().toJson(data);

        Intent intent = new Intent(this.context, SwipeCardActivity.class);
        intent.putExtra("sphere", json);
        intent.putExtra("force_reload_home", true);
        context.startActivity(intent);

        if (progress.isShowing()) {
            Helper.stopLoadingDialog(this.context, progress);
        }
    }

    // ------------------------------------------- //
    // AsyncTask inner classes
    // ------------------------------------------- //
    // Send password with members for authenticated users
    public class PostSphereMembersPasswordTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Inputs are captured when the task is built, so the coordinates are those read in
         * sendPassword.
         */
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
            // Only issues the request with a callback, so true means the call was issued, not that
            // the password was accepted; false comes only when issuing it throws.
            ApiServicesInterface service = ApiServiceProvider.getInstance(context).getApiService();

            try {
                RestCallback<Sphere> sphereCallback = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {

                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(context, progress);
                        }

                        try {
                            // A null code throws NullPointerException when unboxed by the switch,
                            // and the catch then falls back to the server message.
                            Integer code = restError.getCode();

                            switch (code) {
                                // Invalid password
                                case 403 :
                                    Helper.messageToaster(context, context.getResources().getString(R.string.error_invalid_password));
                                    break;
                                default:
                                    Helper.messageToaster(context, restError.getMessage());
                                    break;
                            }
                        }
                        catch  (NullPointerException e) {
                            Helper.messageToaster(context, restError.getMessage());
                        }
                    }

                    @Override
                    public void success(Sphere sphere, Response response) {
                        // The user's stored data and the returned sphere decide the route: not yet
                        // a member goes to the enter screen, already a member to the swipe screen.
                        // Both redirects stop the progress dialog.
                        boolean alreadyMember = Helper.checkEnterInSphereInfos(AppDatasManager.getUserAppDatas(context), sphere);
                        if (!alreadyMember) {
                            redirectToSphereEnterActivity(sphere);
                        }
                        else {
                            redirectToSphereSwipeActivity(sphere);
                        }
                    }
                };
                // The access token is read on each call.
                service.postSphereWithMembers(ApiServiceProvider.getAccessTokenUser(context), mSphereId, mPassword, mLatitude, mLongitude, sphereCallback);
            }
            catch (RetrofitError error) {
                return false;
            }
            catch (Exception ex) {
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            // Clears the field only on cancel; a finished task stays referenced until the next one
            // replaces it.
            mPostSphereMembersPasswordTask = null;
        }
    }

    // Send password to see sphere details for authenticated users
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
            // Same flow as the members password task, but posts to postSphere and opens the
            // details screen on success.
            ApiServicesInterface service = ApiServiceProvider.getInstance(context).getApiService();

            try {
                RestCallback<Sphere> sphereCallback = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {

                        if (progress.isShowing()) { Helper.stopLoadingDialog(context, progress); }

                        try {
                            // Same 403 and null code handling as the members password task.
                            Integer code = restError.getCode();

                            switch (code) {
                                case 403 :
                                    Helper.messageToaster(context, context.getResources().getString(R.string.error_invalid_password));
                                    break;
                                default:
                                    Helper.messageToaster(context, restError.getMessage());
                                    break;
                            }
                        }
                        catch  (NullPointerException e) {
                            Helper.messageToaster(context, restError.getMessage());
                        }
                    }

                    @Override
                    public void success(Sphere sphere, Response response) {
                        Intent intent = new Intent(context, SphereDetailsActivity.class);
                        intent.putExtra("sphere_id", sphere.getId());
                        intent.putExtra("sphere_type", sphere.getSphereType().getName());
                        // force_reload_home is set here but not on the unprotected detail tap in
                        // manageClickDetail.
                        intent.putExtra("force_reload_home", true);
                        context.startActivity(intent);

                        if (progress.isShowing()) { Helper.stopLoadingDialog(context, progress); }
                    }
                };
                service.postSphere(ApiServiceProvider.getAccessTokenUser(context), mSphereId, mPassword, mLatitude, mLongitude, sphereCallback);
            }
            catch (RetrofitError error) { return false; }
            catch (Exception ex) { return false; }

            return true;
        }

        @Override
        protected void onCancelled() { mPostSpherePasswordTask = null; }
    }

    // AsyncTask Get all sphere infos including members
    public class GetSphereMembersTask extends AsyncTask<Void, Void, Boolean> {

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
            // Fetches the sphere with members without a password; a failure shows the server
            // message whatever its code.
            ApiServicesInterface service = ApiServiceProvider.getInstance(context).getApiService();

            try {
                RestCallback<Sphere> sphereCallback = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(context, progress);
                        }

                        Helper.messageToaster(context, restError.getMessage());
                    }

                    @Override
                    public void success(Sphere sphere, Response response) {
                        // Same membership routing as after a members password.
                        boolean alreadyMember = Helper.checkEnterInSphereInfos(AppDatasManager.getUserAppDatas(context), sphere);
                        if (!alreadyMember) {
                            redirectToSphereEnterActivity(sphere);
                        }
                        else {
                            redirectToSphereSwipeActivity(sphere);
                        }
                    }
                };
                service.getSphereWithMembers(ApiServiceProvider.getAccessTokenUser(context), mSphereId, mLatitude, mLongitude, sphereCallback);
            }
            catch (RetrofitError error) { return false; }
            catch (Exception ex) { return false; }

            return true;
        }

        @Override
        protected void onCancelled() {
            // Clears the field on cancel, as in the two password tasks.
            mGetSphereMembersTask = null;
        }
    }

    /**
     * One list row: type is TYPE_ITEM or TYPE_SEPARATOR, and content is cast to Sphere or Long to
     * match it.
     */
    private static class SphereObjectHolder {
        public String type;
        public Object content;
    }
}
