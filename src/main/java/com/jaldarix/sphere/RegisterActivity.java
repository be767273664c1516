/*
 * Signs the user in through Facebook or LinkedIn, then sends them on to the next screen. onCreate
 * reads routing extras, wires the buttons and starts a looping background video. A Facebook login
 * or a LinkedIn web-auth result gives a provider token, which ConnectTask sends. LinkedIn app auth
 * instead fetches the profile and sends its fields through LinkedinRegisterTask. Both tasks store
 * the returned server token and user, then pass the Connect result to manageUserInfosNeeded, which
 * either asks for missing profile data or calls manageReturn. manageReturn opens MainActivity or
 * runs GetSphereMembersTask, and it finishes this activity on every path.
 */
package com.jaldarix.sphere;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.Connect;
import com.jaldarix.models.v2.LiPositions;
import com.jaldarix.models.v2.LiValue;
import com.jaldarix.models.v2.Linkedin;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.models.v2.UserInfos;
import com.jaldarix.models.v2.UserPositionAPI;
import com.jaldarix.sphere.vars.GlobalVars;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Registration screen. Its fields carry state between the click handlers, the activity result and
 * the asynchronous callbacks, so most of them are written in one step of the flow and read in a
 * later one.
 */
public class RegisterActivity extends AppCompatActivity {
    Context ctx = this;
    Activity thisActivity = this;


    /**
     * Created anew on each tap of the Facebook button. onActivityResult forwards the Facebook
     * result to whichever manager was created last, so it stays null until that button has been
     * tapped at least once.
     */
    CallbackManager callbackManager = null;

    /**
     * Profile values taken from a LinkedIn app response in sendLinkedinDatasFromApp. They are
     * copied into a LinkedinRegisterTask, and any that could not be read stay null.
     */
    String mEmail = null;
	String mId = null;
    String mAccessToken = null;
    String mFirstname = null;
    String mLastname = null;
    String mProfilUrl = null;
    String mJobSociety = null;
    String mJob = null;
    String mProfilPicture = null;
    String mSummary = null;
    String mPositions = null;

    /**
     * Routing inputs read from the launching intent. manageReturn combines them to choose between
     * MainActivity, MainActivity with sphere extras, and a sphere member fetch.
     */
    Integer sphereId = null;
    String sphereType = null;
    Boolean forceReturnToMainActivity = false;
    Boolean canEnterSwipe = false;

    Boolean sphere_fragment = false;

    /**
     * One loading dialog shared by every flow. Each callback checks isShowing before dismissing
     * it, so dismissing twice is avoided when several paths end.
     */
    ProgressDialog progress;

    /**
     * Request and result codes that onActivityResult compares against to tell the Facebook result
     * and the LinkedIn web-auth outcomes apart.
     */
    private final static int RESULT_CODE_FACEBOOK_APP_OK = 64206;
    private final static int REQUEST_CODE_WEB_AUTH_LINKEDIN = 123;
    private final static int RESULT_CODE_WEB_AUTH_LINKEDIN_OK = 111;
    private final static int RESULT_CODE_WEB_AUTH_LINKEDIN_CANCELED = 222;

    /**
     * Sent as the token type in postConnect. ConnectTask's failure handler also compares against
     * these values to pick which error message to show.
     */
    private final static String TOKEN_TYPE_FACEBOOK = "facebook";
    private final static String TOKEN_TYPE_LINKEDIN = "linkedin";

    // Task
    private ConnectTask mConnectTask;
    /**
     * References to the most recently started tasks. Each task's onCancelled clears its own
     * reference.
     */
    LinkedinRegisterTask mLinkedinRegisterTask;
    private GetSphereMembersTask mGetSphereMembersTask;

    // UI references.
    TextView tvCGU;
    Button btnLinkedinConnectFirst;
    Button btnFacebookConnectSecond;
    Button btnLinkedinConnectSecond;
    Button btnFacebookConnectFirst;

    LinearLayout llLinkedinFocus;
    LinearLayout llFacebookFocus;

    VideoView videoConnect;
    Toolbar tbRegister;
    private MediaController mediaControls;
    LoginButton fbConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialized before setContentView because the layout inflates the Facebook
        // LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_register);

        if (mediaControls == null) {
            mediaControls = new MediaController(RegisterActivity.this);
        }


        // get datas
        Bundle extras = getIntent().getExtras();
        // These extras decide where manageReturn goes after a successful sign-in. can_enter and
        // sphere_fragment default to false when absent.
        sphereType = extras.getString("sphere_type", null);
        canEnterSwipe = extras.getBoolean("can_enter", false);
        sphere_fragment = extras.getBoolean("sphere_fragment", false);
        try {
            sphereId = extras.getInt("sphere_id");
        } catch (NullPointerException npe) {
            sphereId = null;
        }
        try {
            forceReturnToMainActivity = extras.getBoolean("force_return_to_main_activity");
        } catch (NullPointerException npe) {
            forceReturnToMainActivity = false;
        }

        // Built once with the app's progress style and reused by every network step.
        progress = new ProgressDialog(ctx, R.style.ProgressBarKY);

        tvCGU = (TextView) findViewById(R.id.tvCGU);

        llLinkedinFocus = (LinearLayout) findViewById(R.id.llLinkedinFocus);
        llFacebookFocus = (LinearLayout) findViewById(R.id.llFacebookFocus);

        btnLinkedinConnectFirst = (Button) findViewById(R.id.btnLinkedinConnectFirst);
        btnFacebookConnectSecond = (Button) findViewById(R.id.btnFacebookConnectSecond);
        btnFacebookConnectFirst = (Button) findViewById(R.id.btnFacebookConnectFirst);
        btnLinkedinConnectSecond = (Button) findViewById(R.id.btnLinkedinConnectSecond);

        videoConnect = (VideoView) findViewById(R.id.videoConnect);
        tbRegister = (Toolbar) findViewById(R.id.tbRegister);
        fbConnect = (LoginButton)findViewById(R.id.fbConnect);

        // The toolbar's up arrow is handled in onOptionsItemSelected, which routes it through
        // onBackPressed.
        setSupportActionBar(tbRegister);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Focus on fb connect
        if (GlobalVars.REGISTER_FOCUS_FACEBOOK_CONNECT) {
            // When the global flag is set, the Facebook block is shown and the LinkedIn block is
            // hidden.
            llLinkedinFocus.setVisibility(View.GONE);
            llFacebookFocus.setVisibility(View.VISIBLE);
        }

        // video
        try {
            // The media controller is attached but kept hidden. Any exception while setting the
            // video URI is swallowed, so the screen still loads without the video.
            mediaControls.setVisibility(View.GONE);
            videoConnect.setMediaController(mediaControls);
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/"+ R.raw.connectvideo);

            videoConnect.setVideoURI(video);
        } catch (Exception e) {
        }

        // Playback only starts once the video is prepared, and looping is then switched on so it
        // repeats for as long as the screen is open.
        videoConnect.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoConnect.start();
                mp.setLooping(true);
            }
        });


        // The terms text comes from a resource, and LinkMovementMethod makes any links inside it
        // clickable.
        CharSequence cgu = getText(R.string.accept_cgu);
        tvCGU.setText(cgu);
        tvCGU.setMovementMethod(LinkMovementMethod.getInstance());

        // -------- FACEBOOK -------- //
        fbConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set up callback of facebook SDK
                callbackManager = CallbackManager.Factory.create();

                // Register our needed facebook permissions
                fbConnect.setReadPermissions("public_profile, email");
                // On success the Facebook access token goes to ConnectTask as type facebook.
                // Cancel and error each dismiss the dialog and show a toast.
                fbConnect.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The dialog is started here and is dismissed later by ConnectTask's
                        // success or failure callback.
                        Helper.startLoadingDialog(ctx, progress);

                        String token = loginResult.getAccessToken().getToken();
                        mConnectTask = new ConnectTask(TOKEN_TYPE_FACEBOOK, token);
                        mConnectTask.execute((Void) null);
                    }

                    @Override
                    public void onCancel() {
                        Helper.stopLoadingDialog(ctx, progress);
                        Helper.messageToaster(ctx, ctx.getResources().getString(R.string.cancel));
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Helper.stopLoadingDialog(ctx, progress);
                        Helper.messageToaster(ctx, ctx.getResources().getString(R.string.generic_error));
                    }
                });
            }
        });

        // The "first" and "second" buttons of each provider run the same action, so both layouts
        // behave the same way.
        btnLinkedinConnectFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkedinConnectAction();
            }
        });

        btnLinkedinConnectSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkedinConnectAction();
            }
        });

        btnFacebookConnectSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookConnectAction();
            }
        });

        btnFacebookConnectFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookConnectAction();
            }
        });
    }

    /**
     * The home arrow goes through onBackPressed, so the forced return also applies to it. super is
     * still called afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    // return to main activity when forced
    @Override
    public void onBackPressed() {
        // When the launcher asked for a forced return, back runs the same routing as a successful
        // sign-in instead of just closing this screen.
        if (forceReturnToMainActivity) {
            manageReturn();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Only a result carrying the Facebook request code is passed to the callback manager that
        // was registered on the last tap.
        if (requestCode == RESULT_CODE_FACEBOOK_APP_OK) {
            callbackManager.onActivityResult(requestCode, responseCode, data);
        }

        // LinkedinConnectWebActivity returns either the profile as JSON in "linkedin_infos" or an
        // "error" string, depending on which of the two result codes it sets.
        if (requestCode == REQUEST_CODE_WEB_AUTH_LINKEDIN) {
            if (responseCode == RESULT_CODE_WEB_AUTH_LINKEDIN_OK) {
                Linkedin linkedin = new Gson().fromJson(data.getStringExtra("linkedin_infos"),
                        new TypeToken<Linkedin>() {
                        }.getType());

                sendLinkedinDatasFromWeb(linkedin);
            }

            if (responseCode == RESULT_CODE_WEB_AUTH_LINKEDIN_CANCELED) {
                String error = data.getStringExtra("error");
                Helper.messageToaster(ctx, error);
            }
        } else {
            // Any other request code, including the Facebook one, is also passed to the LinkedIn
            // SDK session manager so that app-based auth can finish.
            LISessionManager.getInstance(ctx).onActivityResult(this, requestCode, responseCode, data);
        }
    }

    /**
     * The extra-info screen is shown only for a newly registered account with no job, company or
     * resume. For example, register true with job "Engineer" and no company opens
     * NeedMoreUserInfosActivity. An existing account goes straight to manageReturn.
     */
    private void manageUserInfosNeeded(Connect connect) {
        UserInfos ui = connect.getUser().getUserInfos();

        if (connect.getRegister()) {
            if (ui.getJob() != null && ui.getJobSociety() != null && ui.getResume() != null) {
                manageReturn();
            } else {
                Intent intent = new Intent(ctx, NeedMoreUserInfosActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            manageReturn();
        }
    }

    /**
     * The sphere path requires both sphereId and sphereType and no forced return. With
     * canEnterSwipe it fetches the sphere. Without it, MainActivity is opened with the sphere
     * extras and come_back_from_register set. With a forced return, the fetch happens only when
     * canEnterSwipe is also true. Otherwise a plain MainActivity clears the task's stack.
     */
    private void manageReturn() {
        // if come in sphere activity
        if (sphereId != null && sphereType != null && !forceReturnToMainActivity) {
            // The fetch uses the globally stored latitude and longitude from AppDatasManager.
            if (canEnterSwipe) {
                System.out.println("4");
                mGetSphereMembersTask = new GetSphereMembersTask(sphereId, AppDatasManager.getGlobalLatitude(thisActivity), AppDatasManager.getGlobalLongitude(thisActivity));
                mGetSphereMembersTask.execute((Void) null);
            } else {
                System.out.println("5");

                Intent intent = new Intent(ctx, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("sphere_id", sphereId);
                intent.putExtra("sphere_type", sphereType);
                intent.putExtra("come_back_from_register", true);
                startActivity(intent);
            }
        } else {

            // This branch also covers a missing sphereId, in which case GetSphereMembersTask
            // receives a null id.
            if (canEnterSwipe && forceReturnToMainActivity) {
                System.out.println("2");
                mGetSphereMembersTask = new GetSphereMembersTask(sphereId, AppDatasManager.getGlobalLatitude(thisActivity), AppDatasManager.getGlobalLongitude(thisActivity));
                mGetSphereMembersTask.execute((Void) null);
            } else {
                System.out.println("3");

                Intent intent = new Intent(ctx, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        // Reached on every path, including right after a fetch is queued. The fetch callback
        // therefore arrives after finish() has already been called.
        finish();
    }

    // -------- L I N K E D I N   C O N N E C T ------- //
    public void linkedinConnectAction() {
        // Offline use only shows a toast. When online, the installed LinkedIn app is preferred,
        // and otherwise a web login activity is started for a result.
        if (Helper.isOnline(ctx)) {
            // Check app installed
            Boolean applicationInstalled = Helper.isAppInstalled(ctx, "com.linkedin.android");

            if (applicationInstalled) {
                // Asks for basic profile and email scopes. A successful auth leads to the profile
                // request, and an auth error is not handled.
                LISessionManager.getInstance(ctx).init(thisActivity, buildScope(), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        requestLinkedin();
                    }

                    @Override
                    public void onAuthError(LIAuthError error) {
                    }
                }, true);
            } else {
                // Launch Web Auth Activity
                Intent intentWebAuth = new Intent(thisActivity, LinkedinConnectWebActivity.class);
                // The outcome arrives in onActivityResult under REQUEST_CODE_WEB_AUTH_LINKEDIN.
                startActivityForResult(intentWebAuth, REQUEST_CODE_WEB_AUTH_LINKEDIN);
            }
        } else {
            Helper.messageToaster(ctx, ctx.getString(R.string.no_network));
        }
    }

    private void requestLinkedin() {
        // The field selector lists every profile value that sendLinkedinDatasFromApp reads, and
        // format=json lets Gson map the response onto Linkedin.
        String url = "https://api.linkedin.com/v1/people/~:(id,picture-urls::(original),picture-url,headline,summary,first-name,last-name,formatted-name,email-address,public-profile-url,positions)?format=json";
        APIHelper apiHelper = APIHelper.getInstance(ctx);
        apiHelper.getRequest(ctx, url, new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {
                Linkedin linkedin = new Gson().fromJson(apiResponse.getResponseDataAsString(),
                        new TypeToken<Linkedin>() {
                        }.getType());
                sendLinkedinDatasFromApp(linkedin);
            }

            @Override
            public void onApiError(LIApiError liApiError) {
            }
        });
    }

    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    /**
     * The app-auth path registers with the profile fields plus the session access token, unlike
     * the web path, which sends only a token through ConnectTask. Each optional field is read
     * inside its own try block, so a missing part leaves just that field unchanged.
     */
    private void sendLinkedinDatasFromApp(Linkedin linkedin) {
        // user datas
        mEmail = linkedin.getEmailAddress();
        mId = linkedin.getId();
        mFirstname = linkedin.getFirstName();
        mLastname = linkedin.getLastName();
        mSummary = linkedin.getSummary();
        mAccessToken = LISessionManager.getInstance(ctx).getSession().getAccessToken().getValue();

        // user infos
        try {
            mJob = linkedin.getHeadline();
            mProfilUrl = linkedin.getPublicProfileUrl();
        } catch (Exception e) {
        }

        try {
            // With an empty positions list, get(0) throws. The catch then leaves both the company
            // and mPositions unset.
            if (linkedin.getPositions().getValues().get(0) != null) {
                mJobSociety = linkedin.getPositions().getValues().get(0).getCompany().getName();
            }
            mPositions = new Gson().toJson(getJsonPositions(linkedin.getPositions()));
        } catch (Exception e) {
        }

        try {
            // The first entry of pictureUrls is preferred. If that list is missing or empty, the
            // single picture URL is used instead.
            mProfilPicture = linkedin.getPictureUrls().getValues().get(0);
        } catch (Exception e) {
            try {
                mProfilPicture = linkedin.getPictureUrl();
            } catch (Exception e2) {
            }
        }

        // The dialog may already be showing, so it is started only when it is not.
        if (!progress.isShowing()) {
            Helper.startLoadingDialog(ctx, progress);
        }

        // Gender is always sent as null from here.
        mLinkedinRegisterTask = new LinkedinRegisterTask(mEmail, mId, mFirstname, mLastname, mProfilPicture, mJob, mJobSociety, null, mProfilUrl, mSummary, mPositions);
        mLinkedinRegisterTask.execute((Void) null);
    }


    /**
     * Reached from the web-auth result. Without a non-empty email no request is made and the user
     * sees the email error.
     */
    public void sendLinkedinDatasFromWeb(Linkedin linkedin) {
        if (linkedin.getEmailAddress() != null && !linkedin.getEmailAddress().equals("")) {
            Helper.startLoadingDialog(ctx, progress);

            String token = linkedin.getAccessToken();
            mConnectTask = new ConnectTask(TOKEN_TYPE_LINKEDIN, token);
            mConnectTask.execute((Void) null);
        } else {
            Helper.messageToaster(ctx, ctx.getResources().getString(R.string.linkedin_email_error));
        }
    }
    // -------- L I N K E D I N   C O N N E C T END ------- //

    // -------- F A C E B O O K    C O N N E C T  -------- //
    public void facebookConnectAction() {
        // Simulates a tap on the Facebook LoginButton, so the listener set in onCreate creates and
        // registers a fresh callback manager just as a direct tap would.
        fbConnect.performClick();
    }

    /**
     * Each entry becomes a title, a company name and a start timestamp. The first entry that lacks
     * a start date or company throws and ends the loop, so earlier entries are kept. For three
     * positions with the second missing its company, only the first is returned.
     */
    private List<UserPositionAPI> getJsonPositions(LiPositions liPositions) {
        List<UserPositionAPI> positions = new ArrayList<>();

        try {
            for (LiValue lv : liPositions.getValues()) {
                UserPositionAPI pos = new UserPositionAPI();
                pos.setTitle(lv.getTitle());
                // The start date is built as year-month-01. For example, year 2015 and month 3
                // give "2015-3-01" before conversion to a timestamp.
                pos.setDateStart(Helper.convertDateStringToTS(lv.getStartDate().getYear() + "-" + lv.getStartDate().getMonth() + "-01"));
                pos.setCompany(lv.getCompany().getName());
                positions.add(pos);
            }
        } catch (NullPointerException npe) {

        }

        return positions;
    }

	/*
	 * Represents an asynchronous task used to connect user with a facebook or linkedin token
	 */

    public class ConnectTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Provider name, either facebook or linkedin, and that provider's token, sent together to
         * postConnect.
         */
        private final String mType;
        private final String mAccessToken;

        ConnectTask(String type, String p) {
            mType = type;
            mAccessToken = p;
        }


        /**
         * Only queues the request with a callback. The returned flag is false only if queuing
         * itself throws, and the outcome of the sign-in is handled in success and failure.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();

            try {
                RestCallback callback = new RestCallback<Connect>() {
                    @Override
                    public void failure(RestError restError) {
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(ctx, progress);
                        }

                        // The message is chosen by provider. A type other than the two constants
                        // would show no message.
                        if (mType.equals(TOKEN_TYPE_FACEBOOK)) {
                            Helper.messageToaster(ctx, ctx.getResources().getString(R.string.facebook_connect_error));
                        } else if (mType.equals(TOKEN_TYPE_LINKEDIN)) {
                            Helper.messageToaster(ctx, ctx.getResources().getString(R.string.linkedin_connect_error));
                        }

                    }

                    @Override
                    public void success(Connect connect, retrofit.client.Response response) {
                        // The server token is stored before manageUserInfosNeeded, so later
                        // screens make their calls as this user.
                        ApiServiceProvider.setAccessTokenUser(ctx, connect.getToken(), false);

                        AppDatasManager.setAppDatas(ctx, connect.getUser(), "user");

                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(ctx, progress);
                        }

                        manageUserInfosNeeded(connect);
                    }
                };

                // The currently stored user access token is sent along with the provider type and
                // the provider token.
                apiService.postConnect(ApiServiceProvider.getAccessTokenUser(ctx), mType, mAccessToken, callback);
            } catch (RetrofitError ex) {
                return false;
            } catch (Exception ex) {
                return false;
            }

            return true;
        }

        /**
         * Clears the activity's reference so that a cancelled task is not kept.
         */
        @Override
        protected void onCancelled() {
            mConnectTask = null;
        }
    }

	/*
	 * Represents an asynchronous task used to register user from linkedin
	 */

    public class LinkedinRegisterTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Profile values for the LinkedIn register request. The summary is not declared here and
         * is read from the activity field when the request is sent.
         */
        private final String mEmail;
        private final String mId;
        private final String mFirstname;
        private final String mLastname;
        private final String mProfilPicture;
        private final String mJob;
        private final String mJobSociety;
        private final String mGender;
        private final String mProfilUrl;
        private final String mPositions;

        LinkedinRegisterTask(String email, String id, String firstname, String lastname, String profilPicture, String job, String jobSociety, String gender, String profilUrl, String summary, String positions) {
            mEmail = email;
            mId = id;
            mFirstname = firstname;
            mLastname = lastname;
            mProfilPicture = profilPicture;
            mJob = job;
            mJobSociety = jobSociety;
            mGender = gender;
            mProfilUrl = profilUrl;
            // With no mSummary field in this task, this assignment writes the activity's mSummary,
            // which postRegisterLinkedin then reads.
            mSummary = summary;
            mPositions = positions;
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();

            try {
                // Failure only dismisses the dialog, with no message. Success stores the server
                // token and user before manageUserInfosNeeded decides where to go next.
                RestCallback callback = new RestCallback<Connect>() {
                    @Override
                    public void failure(RestError restError) {
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(ctx, progress);
                        }
                    }

                    @Override
                    public void success(Connect connect, retrofit.client.Response response) {
                        ApiServiceProvider.setAccessTokenUser(ctx, connect.getToken(), false);
                        AppDatasManager.setAppDatas(ctx, connect.getUser(), "user");
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(ctx, progress);
                        }

                        manageUserInfosNeeded(connect);
                    }
                };

                // Argument order must match postRegisterLinkedin's parameters, since all of them
                // except the token are plain strings.
                apiService.postRegisterLinkedin(ApiServiceProvider.getAccessTokenUser(ctx), mEmail, mId, mFirstname,
                        mLastname, mProfilPicture, mJob, mJobSociety, mGender, mProfilUrl, mSummary, mPositions, callback);

            } catch (RetrofitError ex) {
                return false;
            } catch (Exception ex) {
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            mLinkedinRegisterTask = null;
        }
    }

    // -------- S P H E RE T A S K S  --------//
    public class GetSphereMembersTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Sphere id and the coordinates sent with the member request.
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
            // Queues the request. The chosen next screen is started from the callback.
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(thisActivity).getApiService();

            try {
                RestCallback callback = new RestCallback<Sphere>() {
                    @Override
                    public void failure(RestError restError) {
                        if (progress.isShowing()) {
                            Helper.stopLoadingDialog(thisActivity, progress);
                        }
                        Helper.messageToaster(thisActivity, restError.getMessage());
                    }

                    @Override
                    public void success(Sphere sphere, retrofit.client.Response response) {
                        // The stored user and the sphere decide the screen. When the check fails,
                        // SphereEnterActivity receives the sphere as JSON. Otherwise
                        // SwipeCardActivity receives it with force_reload_home set.
                        if (!Helper.checkEnterInSphereInfos(AppDatasManager.getUserAppDatas(thisActivity), sphere)) {
                            Gson gson = new Gson();
                            String jsonSphere = gson.toJson(sphere);
                            Intent intent = new Intent(thisActivity, SphereEnterActivity.class);
                            intent.putExtra("sphere", jsonSphere);
                            startActivity(intent);

                            if (progress.isShowing()) {
                                Helper.stopLoadingDialog(thisActivity, progress);
                            }
                        } else {
                            Gson gson = new Gson();
                            String jsonSphere = gson.toJson(sphere);
                            Intent intent = new Intent(thisActivity, SwipeCardActivity.class);
                            intent.putExtra("sphere", jsonSphere);
                            intent.putExtra("force_reload_home", true);
                            startActivity(intent);

                            if (progress.isShowing()) {
                                Helper.stopLoadingDialog(thisActivity, progress);
                            }
                        }
                    }
                };

                // The failure callback dismisses the dialog and shows the server error message as
                // a toast.
                apiService.getSphereWithMembers(ApiServiceProvider.getAccessTokenUser(thisActivity), mSphereId,
                        mLatitude, mLongitude, callback);

            } catch (RetrofitError ex) {
                return false;
            } catch (Exception ex) {
                return false;
            }

            return true;
        }

        /**
         * Clears the activity's reference when this fetch is cancelled.
         */
        @Override
        protected void onCancelled() {
            mGetSphereMembersTask = null;
        }
    }
    // -------- S P H E R E   T A S K S   E N D  -------- //
}
