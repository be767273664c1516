/*
 * Shows the details of one sphere and routes the user from it to registration, web pages, a
 * password prompt or the sphere's member screens. onCreate reads the arguments bundle and picks a
 * fragment manager. onCreateView starts GetSphereTask for signed-in users or
 * GetSphereAnonymousTask otherwise, and their callbacks hide the loading layout and fill the
 * screen through initSphereInfo. Tapping the members row, or returning from registration, starts
 * GetSphereMembersTask; the password dialog starts PostSphereMembersPasswordTask. Both of those
 * serialize the returned sphere with Gson and open SphereEnterActivity or SwipeCardActivity,
 * depending on Helper.checkEnterInSphereInfos. The callbacks share ctx and the view fields, which
 * are set in onCreate and onCreateView.
 */
package com.jaldarix.sphere.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.ResultAlgoSphere;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.models.v2.SphereButton;
import com.jaldarix.sphere.CustomWebViewActivity;
import com.jaldarix.sphere.ListPushsActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.RegisterActivity;
import com.jaldarix.sphere.SphereEnterActivity;
import com.jaldarix.sphere.SwipeCardActivity;
import com.jaldarix.sphere.WebViewActivity;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Must be given an arguments bundle holding must_hide_back_button, come_back_from_register,
 * sphere_id and sphere_type before onCreate runs, because onCreate reads getArguments() without a
 * null check.
 */
public class SphereDetailsFragment extends Fragment {

    /**
     * Cleared in onDetach; onButtonPressed forwards only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Chosen in onCreate and used by initSphereInfo to put the apps grid into containerApps.
     */
    private FragmentManager fragmentManager;

    //List sphers
    private GetSphereMembersTask mGetSphereMembersTask;
    /**
     * Each launch replaces the stored reference with a new task instance; an AsyncTask can be
     * executed only once.
     */
    private GetSphereAnonymousTask mGetSphereAnonymousTask;
    private GetSphereTask mGetSphereTask;
    private PostSphereMembersPasswordTask mPostSphereMembersPasswordTask;

    //Need by classes
    private Context ctx;
    /**
     * Captured once in onCreate and used by listeners to go back, finish the host and start
     * activities.
     */
    private Activity thisActivity;

    //Elements graphic
    private TextView tvTitleHeader;
    private TextView tvDescription;
    private TextView tvTime;
    private LinearLayout llMembers;
    private FrameLayout containerApps;
    private LinearLayout llHeader;
    private ImageView ivTime;
    private ImageView ivBack;
    private ImageView ivAnnonces;
    private ScrollView svSphereDetail;

    /**
     * Loading layout, shown from onCreateView until a fetch callback swaps it for
     * llContentAllSphereDetail.
     */
    private LinearLayout llContentLotieAnimation;
    private LinearLayout llContentAllSphereDetail;
    private LinearLayout llButtonsDynamics;
    private LinearLayout llVote;
    private LinearLayout llProgram;
    private LinearLayout llContentProgrammVote;
    private Button btAllArtists;

    //Need for communication with activity
    private FragmentActivity fragActivity;

    //Custom vars
    private Boolean comeBackFromRegister = false;
    /**
     * When true the back arrow is hidden, the child fragment manager is used, and register intents
     * carry force_return_to_main_activity.
     */
    private Boolean mustHideBackButton = false;
    /**
     * Read with getInt, so a missing sphere_id becomes 0.
     */
    private Integer sphereId = null;
    /**
     * For signed-in users this decides whether any fetch runs: only annuaire, event_club and
     * event_pro do.
     */
    private String sphereType = null;
    /**
     * Last sphere delivered by either fetch callback.
     */
    private Sphere sphereGlobal;
    /**
     * Fixed page opened by btAllArtists when the user may enter the sphere.
     */
    private String SEE_ALL_ARTISTS = "https://www.app-site.example/votes";

    public SphereDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are not set here; the caller must call setArguments on the returned fragment.
     */
    public static SphereDetailsFragment newInstance() {
        SphereDetailsFragment fragment = new SphereDetailsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in fields because the Retrofit callbacks and click listeners below use them long
        // after onCreate returns.
        ctx = getContext();
        thisActivity = getActivity();

        // Bundle.getBoolean returns false for a missing key, so both flags default to off.
        mustHideBackButton = getArguments().getBoolean("must_hide_back_button");
        comeBackFromRegister = getArguments().getBoolean("come_back_from_register");

        sphereId = getArguments().getInt("sphere_id");
        sphereType = getArguments().getString("sphere_type");

        // With the back arrow shown, the host activity's manager is used. fragActivity is already
        // set because onAttach runs before onCreate.
        if(!mustHideBackButton){
            fragmentManager = fragActivity.getSupportFragmentManager();
        } else {
            fragmentManager = getChildFragmentManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sphere_details, container, false);

        llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
        ivTime = (ImageView) view.findViewById(R.id.ivTime);
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        ivAnnonces = (ImageView) view.findViewById(R.id.ivAnnonces);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvTitleHeader = (TextView) view.findViewById(R.id.tvTitleHeader);
        llMembers = (LinearLayout) view.findViewById(R.id.llMembers);
        containerApps = (FrameLayout) view.findViewById(R.id.containerApps);
        svSphereDetail = (ScrollView) view.findViewById(R.id.svSphereDetail);
        llContentAllSphereDetail = (LinearLayout) view.findViewById(R.id.llContentAllSphereDetail);
        llContentLotieAnimation = (LinearLayout) view.findViewById(R.id.llContentLotieAnimation);
        llButtonsDynamics = (LinearLayout) view.findViewById(R.id.llButtonsDynamics);
        llVote = (LinearLayout) view.findViewById(R.id.llVote);
        llProgram = (LinearLayout) view.findViewById(R.id.llProgram);
        btAllArtists = (Button) view.findViewById(R.id.btAllArtists);
        llContentProgrammVote = (LinearLayout) view.findViewById(R.id.llContentProgrammVote);

        // Starts in the loading state; every fetch callback, success or failure, reverses these
        // two visibilities.
        llContentAllSphereDetail.setVisibility(View.GONE);
        llContentLotieAnimation.setVisibility(View.VISIBLE);

        if(mustHideBackButton){
            ivBack.setVisibility(View.INVISIBLE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
        }

        //Listener for back buttons
        ivBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                thisActivity.onBackPressed();
            }
        });

        // For a signed-in user with any other sphere type nothing is fetched, so the loading
        // layout stays on screen.
        if(Helper.checkiFAuth(ctx)){
            switch (this.sphereType) {
                case "annuaire":
                    launchGetSphereTask();
                    break;
                case "event_club":
                    launchGetSphereTask();
                    break;
                case "event_pro":
                    launchGetSphereTask();
                    break;
                default:
                    break;
            }
        } else {
            // Anonymous users get the sphere through a separate endpoint, and initSphereInfo is
            // then called with isAuth false.
            mGetSphereAnonymousTask = new GetSphereAnonymousTask(sphereId, AppDatasManager.getGlobalLatitude(ctx), AppDatasManager.getGlobalLongitude(ctx));
            mGetSphereAnonymousTask.execute((Void) null);
        }

        // After registration, the members fetch starts right away alongside the sphere fetch. Its
        // callback opens the enter or swipe screen without a tap on the members row.
        if(comeBackFromRegister){
            //Launch Sphere details method
            mGetSphereMembersTask = new GetSphereMembersTask(sphereId, AppDatasManager.getGlobalLatitude(ctx), AppDatasManager.getGlobalLongitude(ctx));
            mGetSphereMembersTask.execute((Void) null);
        }

        return view;
    }

    /**
     * Forwards the URI to the listener only while one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context activity) {
        // The cast throws ClassCastException if the host is not a FragmentActivity; the field is
        // set before super.onAttach.
        fragActivity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Interface: communication with activity
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     *
     * SphereDetails method
     *
     */
    private void initSphereInfo(Sphere sphere, Boolean isAuth){
        //Get title of header who containing name sphere
        this.tvTitleHeader.setText(sphere.getName());

        //Get description
        this.tvDescription.setText(sphere.getResume());

        //Manage button of members display
        manageButtonMembers(sphere, isAuth);

        //Display buttons dynamics
        displayDynamicsButtons(sphere.getSphereButtons());

        //Set dates depending format choose
        if(Locale.getDefault().getLanguage().equals("fr")){
            // French order is day, month, year. If the day-month text of start and end matches,
            // one date is shown. If only the months match, the text is start day, the to_date
            // string, then the end's day, month and year. Otherwise both full days and months are
            // shown. For start day 3 and end day 5 in one month, this gives 3, to_date, 5, month,
            // year.
            if(Helper.extractDayMonthFromTS(sphere.getDateStart()).equals(Helper.extractDayMonthFromTS(sphere.getDateEnd()))){
                this.tvTime.setText(Helper.extractDayFromTS(sphere.getDateStart())+" "+Helper.extractMonthFromTS(sphere.getDateStart())+" "+Helper.extractYearFromTS(sphere.getDateStart()));
            } else if(Helper.extractMonthFromTS(sphere.getDateStart()).equals(Helper.extractMonthFromTS(sphere.getDateEnd()))){
                this.tvTime.setText(Helper.extractDayFromTS(sphere.getDateStart())+" "+ctx.getResources().getString(R.string.to_date)+" "+Helper.extractDayFromTS(sphere.getDateEnd())+" "+Helper.extractMonthFromTS(sphere.getDateEnd())+" "+Helper.extractYearFromTS(sphere.getDateEnd()));
            } else {
                this.tvTime.setText(Helper.extractDayFromTS(sphere.getDateStart())+" "+Helper.extractMonthFromTS(sphere.getDateStart())+" "+ctx.getResources().getString(R.string.to_date)+" "+Helper.extractDayFromTS(sphere.getDateEnd())+" "+Helper.extractMonthFromTS(sphere.getDateEnd())+" "+Helper.extractYearFromTS(sphere.getDateEnd()));
            }
        } else {
            // Non-French order is month before day, with a comma before the year; the branches are
            // the same as above.
            if(Helper.extractDayMonthFromTS(sphere.getDateStart()).equals(Helper.extractDayMonthFromTS(sphere.getDateEnd()))){
                this.tvTime.setText(Helper.extractMonthFromTS(sphere.getDateStart())+" "+Helper.extractDayFromTS(sphere.getDateStart())+", "+Helper.extractYearFromTS(sphere.getDateStart()));
            } else if(Helper.extractMonthFromTS(sphere.getDateStart()).equals(Helper.extractMonthFromTS(sphere.getDateEnd()))){
                this.tvTime.setText(Helper.extractDayFromTS(sphere.getDateStart())+" "+ctx.getResources().getString(R.string.to_date)+" "+Helper.extractMonthFromTS(sphere.getDateEnd())+" "+Helper.extractDayFromTS(sphere.getDateEnd())+", "+Helper.extractYearFromTS(sphere.getDateEnd()));
            } else {
                this.tvTime.setText(Helper.extractMonthFromTS(sphere.getDateStart())+" "+Helper.extractDayFromTS(sphere.getDateStart())+" "+ctx.getResources().getString(R.string.to_date)+" "+Helper.extractMonthFromTS(sphere.getDateEnd())+" "+Helper.extractDayFromTS(sphere.getDateEnd())+", "+Helper.extractYearFromTS(sphere.getDateEnd()));
            }
        }

        // The program/vote row is shown only when both custom button URLs are present.
        if(sphere.getCustomButton2Url() == null || sphere.getCustomButton1Url() == null){
            llContentProgrammVote.setVisibility(View.GONE);
        }

        //Set listener of button vote
        llVote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For a signed-in user, Helper.canEnterInThisSphere decides the outcome. If entry
                // is allowed, custom button 2's URL opens in CustomWebViewActivity. An
                // ask_password result only rebinds the members row to the password dialog, so the
                // dialog appears on the next tap there. Other actions do nothing.
                if(isAuth) {
                    ResultAlgoSphere resultAlgoSphere = Helper.canEnterInThisSphere(sphere);
                    if(resultAlgoSphere.getCanEnter()){
                        Intent intent = new Intent(thisActivity, CustomWebViewActivity.class);
                        intent.putExtra("url", sphere.getCustomButton2Url());
                        startActivity(intent);
                    } else {
                        String action = resultAlgoSphere.getAction();
                        switch (action){
                            case "ask_password":
                                launchNeedPasswordDialog();
                                break;
                        }
                    }
                } else {
                    // An anonymous user is sent to registration with the sphere id, type and
                    // sphere_fragment flag. The host activity then finishes, so returning does not
                    // land on this stale screen.
                    Intent intent = new Intent(ctx, RegisterActivity.class);
                    intent.putExtra("sphere_id", sphere.getId());
                    intent.putExtra("sphere_type", sphereType);
                    intent.putExtra("sphere_fragment", true);
                    if(mustHideBackButton){
                        intent.putExtra("force_return_to_main_activity", true);
                    }
                    startActivity(intent);
                    thisActivity.finish();
                }
            }
        });

        //Set listener of button program
        llProgram.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Program opens custom button 1's URL with its label as the title, with no entry
                // or auth check.
                Intent intent = new Intent(thisActivity, WebViewActivity.class);
                intent.putExtra("url", sphere.getCustomButton1Url());
                intent.putExtra("title", sphere.getCustomButton1Label());
                startActivity(intent);
            }
        });

        //Set listener of all button artists
        btAllArtists.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same gating as the vote row, but an allowed user gets the fixed artists page
                // with a localized title.
                if(isAuth) {
                    ResultAlgoSphere resultAlgoSphere = Helper.canEnterInThisSphere(sphere);
                    if(resultAlgoSphere.getCanEnter()){
                        Intent intent = new Intent(thisActivity, CustomWebViewActivity.class);
                        intent.putExtra("url", SEE_ALL_ARTISTS);
                        intent.putExtra("title", ctx.getResources().getString(R.string.see_all_artists));
                        startActivity(intent);
                    } else {
                        String action = resultAlgoSphere.getAction();
                        switch (action){
                            case "ask_password":
                                launchNeedPasswordDialog();
                                break;
                        }
                    }
                } else {
                    Intent intent = new Intent(ctx, RegisterActivity.class);
                    intent.putExtra("sphere_id", sphere.getId());
                    intent.putExtra("sphere_type", sphereType);
                    intent.putExtra("sphere_fragment", true);
                    if(mustHideBackButton){
                        intent.putExtra("force_return_to_main_activity", true);
                    }
                    startActivity(intent);
                    thisActivity.finish();
                }
            }
        });

        ivAnnonces.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This local shadows the sphereId field and takes the id from the fetched sphere.
                Integer sphereId = sphere.getId();
                Intent intent = new Intent(ctx, ListPushsActivity.class);
                intent.putExtra("sphere_id", sphereId);
                startActivity(intent);
            }
        });

        //Launch Fragment to secondary display
        fragmentManager.beginTransaction().replace(R.id.containerApps, GridViewSphereAppsFragment.newInstance(sphere.getSphereApps())).commitAllowingStateLoss();
    }

    /**
     * A null or empty list adds nothing. Views are appended to llButtonsDynamics, not replaced, so
     * each initSphereInfo call adds another set.
     */
    private void displayDynamicsButtons(List<SphereButton> sphereButtonList){
        if(sphereButtonList != null && sphereButtonList.size() > 0){
            LayoutInflater inflater = LayoutInflater.from(ctx);
            for(final SphereButton buttonAPI : sphereButtonList){

                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_button_dynamic,null, false);
                Button button = (Button) layout.findViewById(R.id.bCustom);
                button.setText(buttonAPI.getLabel());

                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // buttonAPI is final so each listener keeps its own button's URL and
                        // label.
                        openInWebView(buttonAPI.getUrl(), buttonAPI.getLabel());
                    }
                });

                // Bold style applies only to buttons the API flags; others keep the layout's
                // typeface.
                if(buttonAPI.getBold()){
                    button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                llButtonsDynamics.addView(layout);
            }
        }
    }

    /**
     * Open tab with given URL
     * @param url
     * @param title
     */
    private void openInWebView(String url, String title){
        // WebViewActivity reads the url and title extras.
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     *
     * Launch get sphere api method
     */
    private void launchGetSphereTask(){
        // Coordinates are read when the task is built, so a later location change does not affect
        // this request.
        mGetSphereTask = new GetSphereTask(sphereId, AppDatasManager.getGlobalLatitude(ctx), AppDatasManager.getGlobalLongitude(ctx));
        mGetSphereTask.execute((Void) null);
    }

    /**
     *
     * Check current date between two others
     */
    private Boolean manageAvailibility(Sphere sphere){
        // Compares seconds since the epoch, inclusive at both ends. For example, start 1000, end
        // 2000 and now 1500 give true; now 2001 gives false.
        Boolean isAvailable = false;
        Long currentTs = System.currentTimeMillis()/1000;
        if(sphere.getDateStart() <= currentTs && currentTs <= sphere.getDateEnd()){
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * For a signed-in user it decides what a members-row tap does: fetch members if entry is
     * allowed, or open the password dialog on ask_password. With any other action the row's
     * listener is left as it was. Anonymous users are sent to registration with can_enter true,
     * and this activity is not finished.
     */
    private void manageButtonMembers(Sphere sphere, Boolean isAuth){

        if(isAuth){
            ResultAlgoSphere resultAlgoSphere = Helper.canEnterInThisSphere(sphere);
            if(resultAlgoSphere.getCanEnter()){
                enterInSphereValid(sphere);
            } else {
                String action = resultAlgoSphere.getAction();
                switch (action){
                    case "ask_password":
                        launchNeedPasswordDialog();
                        break;
                }
            }
        } else {
            llMembers.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(ctx, RegisterActivity.class);
                    intent.putExtra("sphere_id", sphereId);
                    intent.putExtra("sphere_type", sphereType);
                    intent.putExtra("can_enter", true);
                    if(mustHideBackButton){
                        intent.putExtra("force_return_to_main_activity", true);
                    }
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds a new prompt with one text field. An empty entry shows a toast and sends nothing; any
     * other text goes to sendPassword, and the dialog is then cancelled.
     */
    private Dialog createDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.prompt_password);
        builder.setMessage(R.string.need_password_text);

        final EditText input = new EditText(ctx);
        builder.setView(input);

        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String password = input.getText().toString();
                if(password.equals("")){
                    Helper.messageToaster(ctx, ctx.getResources().getString(R.string.please_fill_password));
                } else {
                    sendPassword(password);
                    dialog.cancel();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * A fresh dialog is built on every tap, so the field is always empty when it opens.
     */
    private void launchNeedPasswordDialog(){

        llMembers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createDialog().show();

            }
        });
    }

    /**
     * Each tap builds a new members task with the coordinates current at tap time.
     */
    private void enterInSphereValid(final Sphere sphere){
        llMembers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Launch Sphere details method
                mGetSphereMembersTask = new GetSphereMembersTask(sphereId, AppDatasManager.getGlobalLatitude(ctx), AppDatasManager.getGlobalLongitude(ctx));
                mGetSphereMembersTask.execute((Void) null);
            }
        });
    }

    /**
     *
     * Sent password and go to Sphere details
     * If sphere don't have membership or we aren't on dates between of sphere, ... redirect to sphereenteractivity to display who's come to sphere
     * On other case, redirect to swipe card
     * @param password
     */
    private void sendPassword(String password){
        //Launch Sphere details method
        mPostSphereMembersPasswordTask = new PostSphereMembersPasswordTask(sphereId, password, AppDatasManager.getGlobalLatitude(ctx), AppDatasManager.getGlobalLongitude(ctx));
        mPostSphereMembersPasswordTask.execute((Void) null);
    }

    /**
     * The whole sphere travels as a JSON string in the sphere extra, which the target activity
     * must parse back.
     */
    private void redirectToSphereEnterActivity(Sphere sphereObjet){
        String jsonSphere = new Gson().toJson(sphereObjet);
        Intent intent = new Intent(ctx, SphereEnterActivity.class);
        intent.putExtra("sphere", jsonSphere);
        startActivity(intent);
    }

    /**
     * force_reload_home is added only when the flag is true, so the false case leaves the extra
     * absent rather than false.
     */
    private void redirectToSphereSwipeActivity(Sphere sphereObjet, Boolean itCanComeFromSendPassword){
        String jsonSphere = new Gson().toJson(sphereObjet);
        Intent intent = new Intent(ctx, SwipeCardActivity.class);
        intent.putExtra("sphere", jsonSphere);
        if(itCanComeFromSendPassword){
            intent.putExtra("force_reload_home", itCanComeFromSendPassword);
        }
        startActivity(intent);
    }

    /**
     * ASYNC TASKS
     */

    /**
     *
     * Represents an asynchronous task used to sent a password to a protected sphere.
     */
    public class PostSphereMembersPasswordTask extends  AsyncTask<Void, Void, Boolean> {
        /**
         * Request inputs are fixed at construction, so a retry needs a new task.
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
            // Only dispatches the asynchronous call; the outcome arrives in the callback. The
            // returned Boolean only reports whether dispatching threw, and no onPostExecute here
            // reads it. The callbacks touch views and start activities, so they rely on the API
            // client delivering them on the main thread.
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                RestCallback restCallback = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {
                        try{
                            // A 403 means a wrong password and shows its own message; any other
                            // code shows the server message. If getCode is null, equals throws,
                            // and the catch falls back to the server message.
                            if(restError.getCode().equals(403)){
                                Helper.messageToaster(ctx, ctx.getResources().getString(R.string.error_invalid_password));
                            } else {
                                Helper.messageToaster(ctx, restError.getMessage());
                            }
                        } catch (NullPointerException e){
                            Helper.messageToaster(ctx, restError.getMessage());
                        }

                    }

                    @Override
                    public void success(Sphere sphere, Response response) {
                        try {
                            // Allowed users go to the swipe screen with force_reload_home set; the
                            // rest go to SphereEnterActivity. Any exception in the decision or
                            // navigation becomes a generic error toast.
                            Boolean canEnter = Helper.checkEnterInSphereInfos(AppDatasManager.getUserAppDatas(ctx), sphere);
                            if(!canEnter){
                                redirectToSphereEnterActivity(sphere);
                            } else {
                                redirectToSphereSwipeActivity(sphere, true);
                            }
                        } catch (Exception e){
                            Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));
                        }
                    }
                };
                apiService.postSphereWithMembers(ApiServiceProvider.getAccessTokenUser(ctx), mSphereId, mPassword, mLatitude, mLongitude, restCallback);
            } catch(RetrofitError error){
                return false;
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            mGetSphereTask = null;
        }

    }

    /**
     *
     * Represents an asynchronous task used to get a sphere with its members.
     */
    public class GetSphereMembersTask extends  AsyncTask<Void, Void, Boolean> {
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
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                RestCallback restCallback = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {
                        // Failure only shows a toast; the details screen stays as it is.
                        Helper.messageToaster(ctx, restError.getMessage());
                    }
                    @Override
                    public void success(Sphere sphere, Response response) {
                        try {
                            // Same routing as after a password post, but without
                            // force_reload_home.
                            Boolean canEnter = Helper.checkEnterInSphereInfos(AppDatasManager.getUserAppDatas(ctx), sphere);
                            if(!canEnter){
                                redirectToSphereEnterActivity(sphere);
                            } else {
                                redirectToSphereSwipeActivity(sphere, false);
                            }
                        } catch (Exception e){
                            Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));
                        }
                    }
                };
                apiService.getSphereWithMembers(ApiServiceProvider.getAccessTokenUser(ctx), mSphereId, mLatitude, mLongitude, restCallback);
            } catch(RetrofitError error){
                return false;
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            mGetSphereTask = null;
        }

    }

    /**
     *
     * Represents an asynchronous task used to get all datas on sphere as an anonymous user.
     */
    public class GetSphereAnonymousTask extends  AsyncTask<Void, Void, Boolean> {
        private final Integer mSphereId;
        private final Double mLatitude;
        private final Double mLongitude;

        GetSphereAnonymousTask(Integer sphereId, Double latitude, Double longitude) {
            mSphereId = sphereId;
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                RestCallback restCallback = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {
                        // Failure still reveals the content layout, so the loader never stays up;
                        // the fields stay empty.
                        Helper.messageToaster(ctx, restError.getMessage());
                        llContentLotieAnimation.setVisibility(View.GONE);
                        llContentAllSphereDetail.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void success(Sphere sphere, Response response) {
                        // Filled with isAuth false, so the vote, artists and members rows all lead
                        // to registration.
                        sphereGlobal = sphere;
                        initSphereInfo(sphere, false);
                        llContentLotieAnimation.setVisibility(View.GONE);
                        llContentAllSphereDetail.setVisibility(View.VISIBLE);
                    }
                };
                apiService.getSphereByAnonymous(ApiServiceProvider.getAccessTokenUser(ctx), mSphereId, mLatitude, mLongitude, restCallback);
            } catch(RetrofitError error){
                return false;
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            mGetSphereTask = null;
        }

    }


    /**
     *
     * Represents an asynchronous task used to get all datas on sphere.
     */
    public class GetSphereTask extends  AsyncTask<Void, Void, Boolean> {
        private final Integer mSphereId;
        private final Double mLatitude;
        private final Double mLongitude;

        GetSphereTask(Integer sphereId, Double latitude, Double longitude) {
            mSphereId = sphereId;
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
            try {
                RestCallback restCallback = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {
                        // The loader is swapped out before the toast on failure too, leaving an
                        // empty content layout.
                        llContentLotieAnimation.setVisibility(View.GONE);
                        llContentAllSphereDetail.setVisibility(View.VISIBLE);
                        Helper.messageToaster(ctx, restError.getMessage());
                    }
                    @Override
                    public void success(Sphere sphere, Response response) {
                        llContentLotieAnimation.setVisibility(View.GONE);
                        llContentAllSphereDetail.setVisibility(View.VISIBLE);
                        // Filled with isAuth true, so entry checks and the password flow apply to
                        // the rows.
                        sphereGlobal = sphere;
                        initSphereInfo(sphere, true);
                    }
                };
                apiService.getSphere(ApiServiceProvider.getAccessTokenUser(ctx),  mSphereId, mLatitude, mLongitude, restCallback);
            } catch(RetrofitError error){
                return false;
            } catch (Exception e) {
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
