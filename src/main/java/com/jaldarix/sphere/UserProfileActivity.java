/*
 * Shows one user's profile, found by the user URL passed in the intent extras, and offers chat,
 * block and abuse-report actions for that user. onCreate reads the extras, binds the views and
 * starts one of two lookup tasks. The lookup callback stores the result in mUserProfile and calls
 * initUserProfile, which fills the views and wires the buttons. The action button's label and its
 * click both follow the notification type code kept in typeNotif, so manageActionText and
 * manageActionClicked must stay in step. A block or unblock sets mustReloadListChat, so that
 * manageReturn rebuilds the chat list on exit.
 */
package com.jaldarix.sphere;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.User;
import com.jaldarix.models.v2.UserProfile;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The non-static inner task classes read ctx, userUrl, mUserProfile and the task fields of this
 * activity directly. PostAbuseTask is static and is handed the activity through its constructor.
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * Field initializers run during construction, so ctx is this activity. It serves as the
     * Context for resources, toasts, Picasso and the API provider.
     */
    private Context ctx = this;

    private String userUrl = null;
    private String userName = null;
    private String userLabel = null;
    private Integer sphereId = null;
    private String userPictureUrl = null;
    private String typeNotif = null;
    /**
     * Stays null until a lookup callback succeeds. redirectToChatActivity and the block-update
     * callback both read it, and they are only reachable from buttons wired after it is set.
     */
    private UserProfile mUserProfile = null;
    /**
     * Static, so one slot is shared by every instance of this activity. Starting a new report
     * replaces the reference, and the task sets the slot back to null when it finishes or is
     * cancelled.
     */
    private static PostAbuseTask mPostAbuseTask = null;

    /**
     * Taken from the come_from_list_chat extra. It decides whether manageReturn may need to
     * rebuild the chat list.
     */
    private Boolean comeFromListChat = false;
    /**
     * Set only by manageActionBlock. It is read only when comeFromListChat is true.
     */
    private Boolean mustReloadListChat = false;

    private ImageView ivBack, ivBlockAction, ivAbuseAction, ivProfilePicture;
    private Button bAction;
    private TextView tvFullname, tvJob, tvSociety, tvResume, tvUserLabel;
    private ScrollView mScrollView;
    private RelativeLayout rlHeader;
    private LinearLayout llLinkedin;

    //TOOLS
    private GetUserByUrl mGetUserByUrl;
    /**
     * Each task field holds the latest task of its kind. Failure callbacks and onCancelled reset
     * it to null.
     */
    private GetUserByUrlWithSpecifiedSphere mGetUserByUrlWithSpecifiedSphere;
    private PostChatAsk mPostChatAsk;
    private PostUserBlock mPostUserBlock;
    private PostChatAccept mPostChatAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Change the status bar color (only for API >= 21)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ctx.getResources().getColor(R.color.sphere_statusBar));
        }

        Bundle bundle = getIntent().getExtras();
        try {
            // The catch covers an intent with no extras bundle. finish() only schedules closing
            // the activity, so onCreate returns at once.
            this.userUrl = bundle.getString("user_url");
        } catch (NullPointerException e) {
            userUrl = null;
            Helper.messageToaster(ctx, ctx.getResources().getString(R.string.generic_error));
            finish();
            return;
        }
        try {
            // Bundle.getString yields null for a missing key without throwing. userLabel then
            // stays null and the label view keeps the visibility it has in the layout.
            this.userLabel = bundle.getString("user_label");
        } catch (NullPointerException e) {
            userLabel = null;
        }
        try {
            // Without a sphere id the lookup falls back to GetUserByUrl.
            this.sphereId = bundle.containsKey("sphere_id") ? bundle.getInt("sphere_id") : null;
        } catch (NullPointerException e) {
            sphereId = null;
        }
        try {
            // Bundle.getBoolean yields false for a missing key. The catch can only fire on a null
            // bundle, and the first block has already returned in that case.
            this.comeFromListChat = bundle.getBoolean("come_from_list_chat");
        } catch (NullPointerException e) {
            comeFromListChat = false;
        }

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBlockAction = (ImageView) findViewById(R.id.ivBlockAction);
        ivAbuseAction = (ImageView) findViewById(R.id.ivAbuseAction);
        ivProfilePicture = (ImageView) findViewById(R.id.ivProfilePicture);
        bAction = (Button) findViewById(R.id.bAction);
        tvFullname = (TextView) findViewById(R.id.tvFullname);
        tvJob = (TextView) findViewById(R.id.tvJob);
        tvSociety = (TextView) findViewById(R.id.tvSociety);
        tvResume = (TextView) findViewById(R.id.tvResume);
        tvUserLabel = (TextView) findViewById(R.id.tvUserLabel);
        mScrollView = (ScrollView) findViewById(R.id.svProfil);
        rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        llLinkedin = (LinearLayout) findViewById(R.id.llLinkedin);

        // The label row is shown only when a label was passed. Otherwise it keeps its layout
        // visibility.
        if (userLabel != null) {
            tvUserLabel.setVisibility(View.VISIBLE);
            tvUserLabel.setText(userLabel);
        }

        //Return button
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageReturn();
            }
        });

        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = mScrollView.getScrollY(); // For ScrollView

                // The header switches to the solid top-bar colour once the scroll passes 330
                // pixels, and back to the gradient at 330 or below.
                if(scrollY > 330){
                    rlHeader.setBackgroundColor(ctx.getResources().getColor(R.color.sphere_topBar));
                } else {
                    rlHeader.setBackground(ctx.getResources().getDrawable(R.drawable.gradient_top_black_bottom_transparent));
                }

                // Parallax effect on the profile picture
                if(scrollY != 0){
                    // The picture moves at half the scroll speed. For example, scrollY 200 places
                    // it at y 100.
                    float data = (0.5f * scrollY);
                    ivProfilePicture.setY((int) data);
                }
            }
        });

        // Only one lookup runs. Both lookups end in the same callback logic: store mUserProfile,
        // then call initUserProfile.
        if (sphereId != null) {
            mGetUserByUrlWithSpecifiedSphere = new GetUserByUrlWithSpecifiedSphere(sphereId);
            mGetUserByUrlWithSpecifiedSphere.execute((Void) null);
        } else {
            mGetUserByUrl = new GetUserByUrl();
            mGetUserByUrl.execute((Void) null);
        }

    }

    @Override
    public void onBackPressed() {
        // Routing the back key through manageReturn makes it behave the same as the back icon,
        // including the chat-list rebuild.
        manageReturn();
    }

    /**
     * Called after each successful lookup and again after a block update. It re-wires every
     * listener each time, so the views and actions reflect the latest profile state.
     */
    private void initUserProfile(final UserProfile userProfile) {

        final User user = userProfile.getUser();
        // The reset matters when the profile is re-applied. A profile without a notification falls
        // back to the send-request behaviour instead of keeping the previous code.
        typeNotif = null;
        this.userName = user.getUserInfos().getFullname();
        this.userPictureUrl = user.getUserInfos().getProfilPicture();

        tvFullname.setText(userName);
        tvJob.setText(user.getUserInfos().getJob());
        tvSociety.setText(user.getUserInfos().getJobSociety());
        tvResume.setText(user.getUserInfos().getResume());

        //Link to linkedIn profile
        if (user.getUserApps().getLinkedin() != null
                && Patterns.WEB_URL.matcher(user.getUserApps().getLinkedin()).matches()) {
            llLinkedin.setVisibility(View.VISIBLE);
            llLinkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            android.net.Uri.parse(user.getUserApps().getLinkedin()));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        // If no installed app can open the link, the row is hidden so the dead
                        // link is not offered again.
                        llLinkedin.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Only contacts get the block icon. INVISIBLE keeps the icon's space in the layout, and
        // clearing the listener stops taps from a previous state.
        if (user.getIsContact()) {
            ivBlockAction.setVisibility(View.VISIBLE);
            ivBlockAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createBlockDialog(userProfile).show();
                }
            });
        } else {
            ivBlockAction.setVisibility(View.INVISIBLE);
            ivBlockAction.setOnClickListener(null);
        }

        // The report targets userUrl from the intent extras, not the URL inside the loaded
        // profile.
        ivAbuseAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAbuseDialog(userUrl).show();
            }
        });


        //Return button
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageReturn();
            }
        });

        // fit() waits until the view is measured and scales the image to its size. centerCrop
        // fills the view, cropping any overflow.
        Picasso.with(ctx)
                .load(user.getUserInfos().getProfilPicture())
                .fit()
                .centerCrop()
                .into(ivProfilePicture);

        //Manage action button
        if (userProfile.getUser().getIsBlocked()) {
            // A blocked user gets a red button with no click handler. The notification code is
            // never read in this branch, so typeNotif stays null.
            bAction.setBackgroundColor(ctx.getResources().getColor(R.color.sphere_red));
            bAction.setText(R.string.blocked_user);
            bAction.setTextColor(ctx.getResources().getColor(R.color.sphere_white));
            bAction.setOnClickListener(null);

        } else {
            bAction.setBackgroundColor(ctx.getResources().getColor(R.color.sphere_primaryColor));
            bAction.setTextColor(ctx.getResources().getColor(R.color.sphere_associatedColor));

            // With no notification, typeNotif stays null and the button offers a chat request.
            if (userProfile.getNotification() != null) {
                typeNotif = userProfile.getNotification().getNotificationType().getCode();
            }
            manageActionText(typeNotif);
            bAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads the typeNotif field at click time, not at wiring time.
                    // This keeps the click in step with the text set by manageActionText.
                    manageActionClicked(userProfile.getUser().getUserInfos().getUserUrl(), typeNotif);
                }
            });
        }
    }

    private void manageReturn() {
        if (comeFromListChat) {
            if (mustReloadListChat) {
                // Reopens MainActivity on the chat tab. CLEAR_TOP finishes any activities above an
                // existing MainActivity, so the list is rebuilt instead of resumed.
                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("vp_pos", MainActivity.TAB_CHAT_ID);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * The status sent is the opposite of the current state. For example, isBlocked true sends 0
     * (unblock) and isBlocked false sends 1 (block).
     */
    private void manageActionBlock(UserProfile userProfile) {
        User user = userProfile.getUser();
        // The flag is set before the request is sent, so it holds whether or not the update
        // succeeds.
        mustReloadListChat = true;
        Integer status = (user.getIsBlocked()) ? 0 : 1;
        mPostUserBlock = new PostUserBlock(user.getUserInfos().getUserUrl(), status);
        mPostUserBlock.execute((Void) null);
    }

    /**
     * Mirrors manageActionText. Null sends a chat request, CHAT_ASK accepts and then opens the
     * chat, and both accepted codes open the chat. CHAT_ASKED and unknown codes do nothing,
     * because those cases are waiting on the other user.
     */
    private void manageActionClicked(String interlocutorId, String notifType) {
        if (notifType == null) {
            sendChatRequest(interlocutorId);
        } else {
            switch (notifType) {
                case "CHAT_ASK":
                    sendChatMessage(interlocutorId, true);
                    break;
                case "CHAT_ASKED":
                    break;
                case "CHAT_ACCEPT":
                case "CHAT_ACCEPTED":
                    sendChatMessage(interlocutorId, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the button label for the same codes that manageActionClicked handles. An unknown code
     * leaves the label from the layout untouched.
     */
    private void manageActionText(String notifType) {
        if (notifType == null) {
            try {
                // The viewed URL is compared with the stored current user's URL. A match means
                // this is the user's own profile, which gets no action button. Missing stored data
                // throws a NullPointerException, which also hides the button.
                if (AppDatasManager.getUserAppDatas(ctx).getUserInfos().getUserUrl().equals(userUrl)) {
                    bAction.setVisibility(View.GONE);
                } else {
                    bAction.setText(ctx.getResources().getString(R.string.send_a_request));
                }
            } catch (NullPointerException e) {
                bAction.setVisibility(View.GONE);
            }
        } else {
            switch (notifType) {
                case "CHAT_ASK":
                    bAction.setText(ctx.getResources().getString(R.string.accept_and_send_chat));
                    break;
                case "CHAT_ASKED":
                    bAction.setText(ctx.getResources().getString(R.string.waiting_answer));
                    break;
                case "CHAT_ACCEPT":
                case "CHAT_ACCEPTED":
                    bAction.setText(ctx.getResources().getString(R.string.send_a_message));
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * The outcome is reported by PostChatAsk's callback, which on success restarts this screen.
     */
    private void sendChatRequest(String interlocutorId) {
        mPostChatAsk = new PostChatAsk(interlocutorId);
        mPostChatAsk.execute((Void) null);
    }

    private void redirectToChatActivity() {
        Gson gson = new Gson();
        // The User is serialized to JSON for ChatActivity's "user" extra. mUserProfile is non-null
        // here because the button that leads here is wired only after a lookup succeeds.
        String userStr = gson.toJson(mUserProfile.getUser());
        Intent intent = new Intent(ctx, ChatActivity.class);
        intent.putExtra("user", userStr);
        startActivity(intent);

    }

    /**
     * isAccept true first posts the acceptance. On success, PostChatAccept calls back here with
     * false, which opens the chat.
     */
    private void sendChatMessage(String interlocutorId, Boolean isAccept) {
        if (isAccept) {
            mPostChatAccept = new PostChatAccept(interlocutorId);
            mPostChatAccept.execute((Void) null);
        } else {
            redirectToChatActivity();
        }
    }

    /**
     * Build a block / unblock dialog
     *
     * @return a dialog
     */
    private Dialog createBlockDialog(final UserProfile userProfile) {
        // The message and button text follow the current block state, matching the status that
        // manageActionBlock will send.
        final User user = userProfile.getUser();
        Integer blockMessage, blockTextButton;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (user.getIsBlocked()) {
            blockMessage = R.string.confirm_unblock_user_message;
            blockTextButton = R.string.unblock;
        } else {
            blockMessage = R.string.confirm_block_user_message;
            blockTextButton = R.string.block;
        }
        builder.setMessage(blockMessage);
        builder.setCancelable(true);

        builder.setPositiveButton(blockTextButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The block request is sent only on confirmation. Cancel and tapping outside the
                // dialog send nothing.
                manageActionBlock(userProfile);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        AlertDialog alert = builder.create();
        return alert;
    }


    /**
     * Build an abuse dialog
     *
     * @return a dialog
     */
    private Dialog createAbuseDialog(final String userUrl) {
        // Confirming calls sendAbuse with the URL captured here. Cancelling sends no report.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.title_report);
        builder.setMessage(R.string.confirm_abuse_message);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                sendAbuse(userUrl);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Send an abuse report about a user
     *
     * @param userUrl url of the reported user
     */
    private void sendAbuse(String userUrl) {
        // The task is held in a static field and keeps a reference to this activity until it ends
        // or is cancelled. It shows the result once known.
        mPostAbuseTask = new PostAbuseTask(userUrl, this);
        mPostAbuseTask.execute((Void) null);
    }

    /**
     * Task Post abuse
     */
    public static class PostAbuseTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The activity is kept for the API provider, the access token and the final toast.
         */
        private final String mUserUrl;
        private final Activity activity;

        public PostAbuseTask(String userUrl, Activity activity) {
            this.mUserUrl = userUrl;
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Unlike the other tasks, this call takes no callback, so returning without an
            // exception counts as success. Any exception yields false.
            ApiServicesInterface services = ApiServiceProvider.getInstance(activity)
                    .getApiService();
            try {
                services.postAbuse(ApiServiceProvider.getAccessTokenUser(activity), mUserUrl);
                return true;
            } catch (RetrofitError e) {
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the UI thread. It clears the shared static slot and then
            // toasts either the reported message or a generic error.
            mPostAbuseTask = null;
            Helper.messageToaster(activity, activity.getString(success ? R.string.profil_reported : R.string.generic_error));
        }

        @Override
        protected void onCancelled() {
            mPostAbuseTask = null;
        }
    }

    /**
     * Post chat update to block or unblock a user
     */
    public class PostUserBlock extends AsyncTask<Void, Void, Boolean> {
        /**
         * mBlockStatus is 1 to block and 0 to unblock, as chosen by manageActionBlock.
         */
        private final String mUserUrl;
        private final Integer mBlockStatus;

        PostUserBlock(String pUserUrl, Integer pBlockStatus) {
            this.mBlockStatus = pBlockStatus;
            this.mUserUrl = pUserUrl;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface services = ApiServiceProvider.getInstance(ctx)
                    .getApiService();
            try {
                // On success, the returned User replaces the one in mUserProfile and
                // initUserProfile re-runs. This refreshes the action button, the block icon and
                // the dialog text.
                RestCallback<User> callback = new RestCallback<User>() {
                    @Override
                    public void success(User receivedUser, Response response) {
                        mUserProfile.setUser(receivedUser);
                        initUserProfile(mUserProfile);
                    }

                    @Override
                    public void failure(RestError restError) {
                        Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));
                        mPostUserBlock = null;

                    }
                };
                services.postChatUpdate(ApiServiceProvider.getAccessTokenUser(ctx),
                        mUserUrl, mBlockStatus, callback);
                // True only means the request was handed off. The real outcome arrives through the
                // callback, so onPostExecute is not overridden.
                return true;
            } catch (RetrofitError e) {
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            mPostUserBlock = null;
        }
    }

    /**
     * Get a user through url and sphere id
     */
    public class GetUserByUrlWithSpecifiedSphere extends AsyncTask<Void, Void, Boolean> {

        /**
         * The sphere id comes from the sphere_id extra and is passed along with userUrl to scope
         * the lookup.
         */
        private final Integer mSphereId;

        GetUserByUrlWithSpecifiedSphere(Integer sphereId) {
            mSphereId = sphereId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface services = ApiServiceProvider.getInstance(ctx)
                    .getApiService();
            try {
                RestCallback<UserProfile> callback = new RestCallback<UserProfile>() {
                    @Override
                    public void success(UserProfile pUserProfile, Response response) {
                        mUserProfile = pUserProfile;
                        initUserProfile(pUserProfile);
                    }

                    @Override
                    public void failure(RestError restError) {
                        // On failure the task field is cleared and nothing is shown. The views
                        // keep their layout defaults and the action buttons stay unwired.
                        mGetUserByUrlWithSpecifiedSphere = null;
                    }
                };

                // The result is delivered to the callback above, not through the task's return
                // value.
                services.getUserByUrlWithSpecifiedSphere(
                        ApiServiceProvider.getAccessTokenUser(ctx), userUrl, mSphereId, callback);
                return true;
            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/" + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            mGetUserByUrlWithSpecifiedSphere = null;
        }
    }

    /**
     * Task for getting user profile with url
     */
    public class GetUserByUrl extends AsyncTask<Void, Void, Boolean> {

        public GetUserByUrl() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface services = ApiServiceProvider.getInstance(ctx)
                    .getApiService();
            try {
                RestCallback<UserProfile> callback = new RestCallback<UserProfile>() {
                    @Override
                    public void success(UserProfile pUserProfile, Response response) {
                        mUserProfile = pUserProfile;
                        initUserProfile(pUserProfile);
                    }

                    @Override
                    public void failure(RestError restError) {
                        mGetUserByUrl = null;
                    }
                };

                // Same flow as the sphere-scoped lookup, but without a sphere id.
                services.getUserByUrl(ApiServiceProvider.getAccessTokenUser(ctx),
                        userUrl, callback);
                return true;
            } catch (RetrofitError e) {
                Log.e("App", "Register failed");
                Log.e("App", "/" + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e("App", "" + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            mGetUserByUrl = null;
        }
    }

    /**
     * Task POST CHAT ASK
     *
     */
    public class PostChatAsk extends AsyncTask<Void, Void, Boolean> {

        /**
         * mUserUrl comes from the loaded profile's user URL, passed in through
         * manageActionClicked.
         */
        private final String mUserUrl;

        PostChatAsk(String userUrl) {
            this.mUserUrl = userUrl;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface services = ApiServiceProvider.getInstance(ctx)
                    .getApiService();
            try {
                RestCallback<String> callback = new RestCallback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        // After the toast, the intent that started this activity is reused with
                        // user_url and come_from_list_chat refreshed. Any sphere_id extra stays in
                        // it. finish() closes this instance, so the new one reloads the profile
                        // with its updated notification state.
                        Helper.messageToaster(ctx, ctx.getResources().getString(R.string.request_sended));

                        Intent intent = getIntent();
                        intent.putExtra("user_url", userUrl);
                        intent.putExtra("come_from_list_chat", comeFromListChat);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void failure(RestError restError) {
                        restError.getMessage();
                        // On failure the task slot is cleared and the button keeps its
                        // send-request label, so the user can try again.
                        mPostChatAsk = null;
                    }
                };
                services.postChatAsk(ApiServiceProvider.getAccessTokenUser(ctx),
                        mUserUrl, callback);
                return true;
            } catch (RetrofitError e) {
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            mPostChatAsk = null;
        }
    }

    /**
     * Task POST CHAT ACCEPT
     */
    public class PostChatAccept extends AsyncTask<Void, Void, Boolean> {

        private final String mUserUrl;

        PostChatAccept(String userUrl) {
            this.mUserUrl = userUrl;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ApiServicesInterface services = ApiServiceProvider.getInstance(ctx)
                    .getApiService();
            try {
                RestCallback<String> callback = new RestCallback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        // With the request accepted, passing false goes straight to ChatActivity
                        // instead of posting again.
                        sendChatMessage(mUserUrl, false);
                    }

                    @Override
                    public void failure(RestError restError) {
                        restError.getMessage();
                        // On failure the chat is not opened and the button still shows the accept
                        // label.
                        mPostChatAccept = null;
                    }
                };
                services.postChatAccept(ApiServiceProvider.getAccessTokenUser(ctx),
                        mUserUrl, callback);
                return true;
            } catch (RetrofitError e) {
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            mPostChatAccept = null;
        }
    }
}
