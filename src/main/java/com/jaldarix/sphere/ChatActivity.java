/*
 * Shows a one-to-one chat with the user passed as JSON in the "user" extra. It loads history in
 * blocks from the REST API and sends new text through the shared WebSocketClient. History comes in
 * three modes that share lastMessageIdGet and lockScroll: a first load that caches to local
 * storage (or reads that cache when offline), a refresh from offset 0 that clears the list, and
 * paging that appends further blocks when the list asks for more. The socket and a connectivity
 * receiver are set up in onResume and torn down in onPause. Messages arriving from outside enter
 * the list through addMessageFromExternalClass.
 */
package com.jaldarix.sphere;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.API.ApiServicesInterface;
import com.jaldarix.API.RestCallback;
import com.jaldarix.API.RestError;
import com.jaldarix.models.v2.ChatMessage;
import com.jaldarix.models.v2.SMessage;
import com.jaldarix.models.v2.SMessageUser;
import com.jaldarix.models.v2.User;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.CircleTransform;
import com.jaldarix.tools.Helper;
import com.jaldarix.tools.LocalStorageManager.LSMChatMessage;
import com.jaldarix.tools.WebSocketClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatActivity extends AppCompatActivity implements MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener
{
    /**
     * Set to this activity in the constructor so that anonymous listeners, callbacks and inner
     * tasks can all use one context reference.
     */
    Context ctx;

    /**
     * Expected size of a full history block. Any response shorter than this sets lockScroll and
     * ends paging: 30 items keeps paging open, 12 items locks it.
     */
    private static final int API_MESSAGES_BLOCK_SIZE = 30;

    private Button btnSend;
    private EditText editText;

    private LinearLayout llSendMsg;

    private MessagesList messagesList;
    private MessagesListAdapter<SMessage> adapter;

    /**
     * Each task field holds the last task started of that kind. Failure callbacks and onCancelled
     * set it back to null.
     */
    private GetMessagesHistory mGetMessagesHistory;
    private GetRefreshMessagesHistory mGetRefreshMessagesHistory;
    private GetMoreMessagesHistory mGetMoreMessagesHistory;
    private PostSendPushChat mPostSendPushChat;
    private PostUserBlock mPostUserBlock;

    private ProgressDialog progress;

    private WebSocketClient socket;
    private BroadcastReceiver receiver;

    private RelativeLayout rlBannerNoConnection;
    private RelativeLayout rlBannerConnectionUp;

    private TextView tvUserBlocked;

    /**
     * The chat partner, parsed from the intent. Its blocked flag drives the input row and the
     * block dialog.
     */
    private User mUser;
    /**
     * The local user. Its url is the adapter's sender id, the userFrom of sent messages, and the
     * test for which messages get the partner's avatar.
     */
    private User cUser;

    /**
     * True once a short block has arrived. While it is set, callApiMore starts nothing; only
     * reload() clears it.
     */
    private Boolean lockScroll = false;
    /**
     * Set when a page request starts and cleared in both of its callbacks. onLoadMore ignores
     * requests while it is true, so pages are never fetched twice at once.
     */
    private Boolean isWaitingAPI = false;
    private Boolean isViewFirstLoad = true;

    /**
     * Id of the last message in the most recent block. It is sent as the offset of the next page
     * request and is 0 for the first load and for a refresh.
     */
    private Integer lastMessageIdGet = 0;
    public String userUrl = null;
    private String userName = null;
    private String userPictureUrl = null;
    private Boolean userBlocked = false;

    /**
     * When true, the next connectivity broadcast is skipped and the flag is cleared. onPause sets
     * it back to true, so the first broadcast after each registration never triggers a reconnect
     * or a banner.
     */
    private Boolean receiverFirstStart = true;

    public ChatActivity(){
        this.ctx = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.setStatusBarColor(ctx.getResources().getColor(R.color.sphere_statusBar));
        }

        // A missing extras bundle or "user" entry ends in a NullPointerException inside this
        // block. The catch then resets the fields, shows an error toast and calls finish().
        Bundle extras = getIntent().getExtras();
        try
        {
            String jsonUser = extras.getString("user");
            Gson gSon = new Gson();
            mUser = gSon.fromJson(jsonUser, new TypeToken<User>() {}.getType());
            userUrl = mUser.getUserInfos().getUserUrl();
            userName = mUser.getUserInfos().getFullname();
            userPictureUrl = mUser.getUserInfos().getProfilPicture();
            userBlocked = mUser.getIsBlocked();
        }
        catch (NullPointerException e)
        {
            userUrl = null;
            userName = null;
            userPictureUrl = null;
            userBlocked = false;

            Helper.messageToaster(ctx, ctx.getString(R.string.generic_error));
            finish();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(userName);
        // The subtitle is set only when the partner has a sphere label. A missing label surfaces
        // as a swallowed NullPointerException.
        try
        {
            actionBar.setSubtitle(mUser.getSphereLabel().getLabel());
        }
        catch (NullPointerException e) {}
        actionBar.setDisplayHomeAsUpEnabled(true);

        cUser = AppDatasManager.getUserAppDatas(ctx);
        btnSend = (Button) findViewById(R.id.btn_chat_send);
        editText = (EditText) findViewById(R.id.msg_type);
        llSendMsg = (LinearLayout) findViewById(R.id.llSendMsg);
        tvUserBlocked = (TextView) findViewById(R.id.tvUserBlocked);
        messagesList = (MessagesList) findViewById(R.id.messagesList);
        rlBannerNoConnection = (RelativeLayout) findViewById(R.id.rlBannerNoConnection);
        rlBannerConnectionUp = (RelativeLayout) findViewById(R.id.rlBannerConnectionUp);
        progress = new ProgressDialog(ctx, R.style.ProgressBarKY);

        // The loading dialog opened here is closed by load(list), by the offline branch of load(),
        // or by the failure callback of GetMessagesHistory.
        Helper.startLoadingDialog(ctx, progress);

        // For a blocked partner, the notice is shown and the whole input row is hidden, so nothing
        // can be sent.
        if(userBlocked)
        {
            tvUserBlocked.setVisibility(View.VISIBLE);
            llSendMsg.setVisibility(View.GONE);
        }

        // Avatars are loaded with Picasso, circle-cropped and fitted to the view.
        ImageLoader imageLoader = new ImageLoader()
        {
            @Override public void loadImage(ImageView imageView, String url)
            {
                Picasso.with(ctx).load(url).transform(new CircleTransform()).fit().centerCrop().into(imageView);
            }
        };

        // chatkit compares each message's user id with this sender id to decide which messages are
        // drawn as the local user's own.
        adapter = new MessagesListAdapter<>(cUser.getUserInfos().getUserUrl(), imageLoader);
        adapter.setLoadMoreListener(this);

        rlBannerNoConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ctx.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });

        // Either starts the asynchronous history fetch or, when offline, fills the list from local
        // storage straight away.
        load();

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sending needs a network connection and text that is not blank after trimming.
                // The text actually sent is the untrimmed input.
                if (Helper.isOnline(ctx) && !editText.getText().toString().trim().equals(""))
                {
                    String userFrom = cUser.getUserInfos().getUserUrl();
                    String message = editText.getText().toString();

                    // A local copy with id 0 and the current time, built before sending and shown
                    // only if the send succeeds.
                    SMessage sMessageFormated = convertChatMessageToSMessage(0, userFrom, userUrl, message, true);

                    // The socket comes from connectToWsServer in onResume. The message is added to
                    // the list and the input cleared only when sendMessageText returns true, so a
                    // failed send keeps the typed text.
                    Boolean hasJustSend = socket.sendMessageText(userUrl, message);
                    if(hasJustSend)
                    {
                        adapter.addToStart(sMessageFormated, true);
                        editText.setText("");
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_activity_chat, menu);
        // Both menu icons are tinted with the top bar text colour.
        menu.findItem(R.id.block_user).getIcon().setColorFilter(ctx.getResources().getColor(R.color.sphere_topBarText), PorterDuff.Mode.SRC_IN);
        menu.findItem(R.id.info_user).getIcon().setColorFilter(ctx.getResources().getColor(R.color.sphere_topBarText), PorterDuff.Mode.SRC_IN);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.block_user:
                // The dialog wording depends on mUser's current blocked flag.
                createBlockDialog(mUser).show();
                break;

            case R.id.info_user:
                // Opens the partner's profile by user url and marks that it was reached from the
                // chat list.
                Intent intent = new Intent(this, UserProfileActivity.class);
                intent.putExtra("user_url", mUser.getUserInfos().getUserUrl());
                intent.putExtra("come_from_list_chat", true);
                startActivity(intent);
                break;

            default:
                break;
        }

        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back, and the toolbar home button through this method, both return to MainActivity on the
     * chat tab instead of simply popping this activity.
     */
    @Override
    public void onBackPressed()
    {
        manageReturn();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume gets the socket again and registers a new receiver; onPause undoes both.
        connectToWsServer();
        addNetworkReceiver();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The receiver is removed and the first-start flag reset before the socket is dropped. The
        // try/catch covers a socket that is already null, for example after the receiver saw the
        // network go down.
        removeNetworkReceiver();
        receiverFirstStart = true;
        try
        {
            socket.disconnect();
            socket = null;
        }
        catch (NullPointerException e) {}
    }


    /**
     * Selection changes are ignored.
     */
    @Override
    public void onSelectionChanged(int count)
    {

    }


    /**
     * page and totalItemsCount are not used. The next offset always comes from lastMessageIdGet.
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount)
    {
        if(!isWaitingAPI)
        {
            callApiMore();
        }
    }


    /**
     * Gets the shared WebSocketClient instance and hands it this activity's context. Called from
     * onResume and whenever the receiver sees the network come back.
     */
    private void connectToWsServer()
    {
        socket = WebSocketClient.getInstance(ctx);
        socket.updateContext(ctx);

        if(isViewFirstLoad)
        {
            isViewFirstLoad = false;
        }
    }

    private void addNetworkReceiver()
    {
        // Acts only when Helper.checkiFAuth returns true. When online it reconnects and shows the
        // connection-up banner. When offline it disconnects, drops the socket and shows the
        // no-network banner, with a toast in each case.
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(!receiverFirstStart)
                {
                    if(Helper.checkiFAuth(context))
                    {
                        if(Helper.isOnline(context))
                        {
                            connectToWsServer();
                            hideBannerNoNetwork();

                            String msg = ctx.getResources().getString(R.string.network_up_info);
                            Helper.messageToaster(context, msg);
                        }
                        else
                        {
                            // The socket may already be null if onPause or an earlier offline
                            // broadcast dropped it.
                            if(socket != null)
                            {
                                socket.disconnect();
                                socket = null;
                            }

                            showBannerNoNetwork();

                            String msg = ctx.getResources().getString(R.string.network_down_info);
                            Helper.messageToaster(context, msg);
                        }
                    }
                }
                else
                {
                    receiverFirstStart = false;
                }
            }
        };

        // Listens for the connectivity change broadcast by its action string.
        IntentFilter test = new IntentFilter();
        test.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, test);
    }

    /**
     * The null check and reset make a second call harmless, so the receiver is never unregistered
     * twice.
     */
    private void removeNetworkReceiver()
    {
        if (receiver != null)
        {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * When lockScroll is set, no task starts and isWaitingAPI stays false.
     */
    private void callApiMore()
    {
        if(!lockScroll)
        {
            isWaitingAPI = true;

            mGetMoreMessagesHistory = new GetMoreMessagesHistory(userUrl, lastMessageIdGet);
            mGetMoreMessagesHistory.execute((Void) null);
        }
    }

    /**
     * Handles a page. A block of 30 whose last id is 512 keeps paging open and makes 512 the next
     * offset. An empty block only locks paging. Unlike load(list), pages are not written to local
     * storage.
     */
    private void loadMore(ArrayList<ChatMessage> chatMessages)
    {
        if(chatMessages.size() < API_MESSAGES_BLOCK_SIZE)
        {
            lockScroll = true;
        }

        if(chatMessages.size() > 0)
        {
            lastMessageIdGet = chatMessages.get(chatMessages.size() - 1).getId();
            ArrayList<SMessage> sMessages = formatChatMessagesForAdapter(chatMessages);
            adapter.addToEnd(sMessages, false);
        }
    }

    /**
     * Online, this fetches from offset lastMessageIdGet, which is 0 on first use. Offline, it
     * shows the locally stored messages for this partner, closes the dialog and shows the
     * no-network banner.
     */
    private void load() {
        if(Helper.isOnline(ctx))
        {
            mGetMessagesHistory = new GetMessagesHistory(userUrl, lastMessageIdGet);
            mGetMessagesHistory.execute((Void) null);
        }
        else
        {
            ArrayList<ChatMessage> chatMessages = LSMChatMessage.get(ctx, userUrl);
            load(chatMessages);

            if(progress.isShowing())
            {
                Helper.stopLoadingDialog(ctx, progress);
            }

            showBannerNoNetwork();
        }
    }

    /**
     * Shared by the successful fetch and the offline path. The cache is replaced only for a
     * non-empty list, so an empty response keeps the old cache. The adapter is attached to the
     * view after the messages are added.
     */
    private void load(ArrayList<ChatMessage> chatMessages)
    {
        if(chatMessages.size() < API_MESSAGES_BLOCK_SIZE)
        {
            lockScroll = true;
        }

        if(chatMessages.size() > 0)
        {
            LSMChatMessage.replace(ctx, userUrl, chatMessages);
            lastMessageIdGet = chatMessages.get(chatMessages.size() - 1).getId();
            ArrayList<SMessage> sMessages = formatChatMessagesForAdapter(chatMessages);
            adapter.addToEnd(sMessages, false);
        }

        messagesList.setAdapter(adapter);

        if(progress.isShowing())
        {
            Helper.stopLoadingDialog(ctx, progress);
        }
    }

    /**
     * Restarts history from offset 0 with paging unlocked. Offline, it does nothing and leaves the
     * current list as it is.
     */
    public void reload()
    {
        if(Helper.isOnline(ctx))
        {
            lastMessageIdGet = 0;
            lockScroll = false;

            mGetRefreshMessagesHistory = new GetRefreshMessagesHistory(userUrl, lastMessageIdGet);
            mGetRefreshMessagesHistory.execute((Void) null);
        }
    }

    /**
     * The list is cleared before the new block is added. Because the adapter is already attached,
     * notifyDataSetChanged is called at the end instead of setAdapter.
     */
    private void reload(ArrayList<ChatMessage> chatMessages)
    {
        adapter.clear();

        if(chatMessages.size() < API_MESSAGES_BLOCK_SIZE)
        {
            lockScroll = true;
        }

        if(chatMessages.size() > 0)
        {
            LSMChatMessage.replace(ctx, userUrl, chatMessages);
            lastMessageIdGet = chatMessages.get(chatMessages.size() - 1).getId();
            ArrayList<SMessage> sMessages = formatChatMessagesForAdapter(chatMessages);
            adapter.addToEnd(sMessages, false);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Only the send button's colours change. Sending is still blocked by the click handler's own
     * isOnline check.
     */
    private void showBannerNoNetwork()
    {
        if(rlBannerConnectionUp.getVisibility() == View.VISIBLE)
        {
            rlBannerConnectionUp.setVisibility(View.GONE);
        }

        btnSend.setBackgroundColor(ctx.getResources().getColor(R.color.sphere_grey));
        btnSend.setTextColor(ctx.getResources().getColor(R.color.sphere_textGrey));

        if(rlBannerNoConnection.getVisibility() != View.VISIBLE)
        {
            rlBannerNoConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the send button's colours and hides the no-network banner. The connection-up banner
     * is shown and then hidden by a delayed task 3000 ms later.
     */
    private void hideBannerNoNetwork()
    {
        btnSend.setBackgroundColor(ctx.getResources().getColor(R.color.sphere_primaryColor));
        btnSend.setTextColor(ctx.getResources().getColor(R.color.sphere_associatedColor));

        if(rlBannerNoConnection.getVisibility() != View.GONE)
        {
            rlBannerNoConnection.setVisibility(View.GONE);
        }

        if(rlBannerConnectionUp.getVisibility() != View.VISIBLE)
        {
            rlBannerConnectionUp.setVisibility(View.VISIBLE);
        }

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                if(rlBannerConnectionUp.getVisibility() == View.VISIBLE)
                {
                    rlBannerConnectionUp.setVisibility(View.GONE);
                }
            }
        }, 3000);
    }

    /**
     * Each ChatMessage becomes an SMessage whose id is the message id as a string and whose date
     * comes from Helper.convertTStoDate. Only messages not sent by cUser get the partner's
     * picture.
     */
    private ArrayList<SMessage> formatChatMessagesForAdapter(ArrayList<ChatMessage> chatMessages)
    {
        ArrayList<SMessage> retour = new ArrayList<>();

        if(chatMessages.size() == 0)
        {
            return retour;
        }

        for(ChatMessage cm : chatMessages)
        {
            String profilPicture = null;
            if(!cm.getUserFrom().equals(cUser.getUserInfos().getUserUrl()))
            {
                profilPicture = userPictureUrl;
            }

            SMessageUser messageUser = new SMessageUser(cm.getUserFrom(), cm.getUserFrom(), profilPicture);

            SMessage smt = new SMessage(String.valueOf(cm.getId()), cm.getMessage(), messageUser, Helper.convertTStoDate(cm.getDate()), cm);

            retour.add(smt);
        }

        return retour;
    }

    /**
     * Builds a message that has not yet come from the server. The ChatMessage date is the current
     * time in seconds, for example 5500 ms becomes 5. The display date is a fresh Date. The
     * SMessage id is userFrom, not the message id.
     */
    private SMessage convertChatMessageToSMessage(Integer id, String userFrom, String userTo, String message, Boolean isMine)
    {
        Date date = new Date();

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(id);
        chatMessage.setMessage(message);
        chatMessage.setIsMine(isMine);
        chatMessage.setUserFrom(userFrom);
        chatMessage.setUserTo(userTo);
        chatMessage.setDate(System.currentTimeMillis() / 1000L);

        String profilPicture = null;

        // As in formatChatMessagesForAdapter, the partner's picture is used only when the sender
        // is not cUser.
        if(!userFrom.equals(cUser.getUserInfos().getUserUrl()))
        {
            profilPicture = userPictureUrl;
        }

        SMessageUser messageUser = new SMessageUser(userFrom, userTo, profilPicture);
        SMessage sMessage = new SMessage(userFrom, message, messageUser, date, chatMessage);

        return sMessage;
    }

    /**
     * Starts MainActivity with CLEAR_TOP and NEW_TASK, passing the chat tab as "vp_pos", then
     * finishes this activity.
     */
    private void manageReturn()
    {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("vp_pos", MainActivity.TAB_CHAT_ID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        finish();
    }

    /**
     * Called from outside this activity. Only messages whose sender is the current partner are
     * added. The change is posted with runOnUiThread so that the adapter is touched on the UI
     * thread.
     */
    public void addMessageFromExternalClass(final ChatMessage cm)
    {
        if(cm.getUserFrom().equals(userUrl))
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    SMessage sMessageFormated = convertChatMessageToSMessage(cm.getId(), cm.getUserFrom(), cm.getUserTo(), cm.getMessage(), false);
                    adapter.addToStart(sMessageFormated, true);
                }
            });
        }
    }

    /**
     * Both the message and the positive button label follow the user's current state: unblock
     * wording if blocked, block wording otherwise.
     */
    private Dialog createBlockDialog(final User user)
    {
        Integer resBlockStr;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        if(user.getIsBlocked())
        {
            builder.setMessage(R.string.confirm_unblock_user_message);
            resBlockStr = R.string.unblock;
        }
        else
        {
            builder.setMessage(R.string.confirm_block_user_message);
            resBlockStr = R.string.block;
        }

        builder.setCancelable(true);
        builder.setPositiveButton(resBlockStr, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                manageActionBlock(user);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        return builder.create();
    }

    private void manageActionBlock(User user)
    {
        // The new status is the inverse of the current one: 0 to unblock, 1 to block.
        Integer blockStatus = (user.getIsBlocked()) ? 0 : 1;

        mPostUserBlock = new PostUserBlock(user.getUserInfos().getUserUrl(), blockStatus);
        mPostUserBlock.execute((Void) null);
    }

    public Context getContext()
    {
        return this;
    }

    /*
        GET Chat message history
    */
    public class GetRefreshMessagesHistory extends AsyncTask<Void, Void, Boolean>
    {
        private final String mUserUrl;
        private final Integer mOffset;

        GetRefreshMessagesHistory(String userUrl, Integer offset)
        {
            this.mUserUrl = userUrl;
            this.mOffset = offset;
        }

        /**
         * Only queues an asynchronous call with a callback and returns true once it is queued. The
         * list is changed in the callback, and the catches see only errors raised while queuing.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Récupération dee l'API service en fct de AccessToken
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();

            try
            {
                RestCallback<ArrayList<ChatMessage>> cb = new RestCallback<ArrayList<ChatMessage>>()
                {

                    @Override
                    public void failure(RestError restError) {

                        // On failure, the current list and paging state are left untouched.
                        mGetRefreshMessagesHistory = null;
                    }

                    @Override
                    public void success(ArrayList<ChatMessage> chatMessages, Response response)
                    {
                        // Clears and refills the list with the first block, offset 0.
                        reload(chatMessages);
                    }
                };

                String accessToken = ApiServiceProvider.getAccessTokenUser(ctx);

                apiService.getMessageHistory(accessToken, mUserUrl, mOffset, cb);
            }
            catch (RetrofitError error)
            {
                return false;
            }
            catch (Exception e)
            {
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled()
        {
            mGetRefreshMessagesHistory = null;
        }
    }

    /*
        GET Next Chat message history
    */
    public class GetMoreMessagesHistory extends AsyncTask<Void, Void, Boolean>
    {
        private final String mUserUrl;
        private final Integer mOffset;

        GetMoreMessagesHistory(String userUrl, Integer offset)
        {
            this.mUserUrl = userUrl;
            this.mOffset = offset;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Récupération dee l'API service en fct de AccessToken
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();

            try
            {
                RestCallback<ArrayList<ChatMessage>> cb = new RestCallback<ArrayList<ChatMessage>>()
                {

                    @Override
                    public void failure(RestError restError)
                    {
                        mGetMoreMessagesHistory = null;

                        // Cleared on both paths so that later onLoadMore calls can start a new
                        // page.
                        isWaitingAPI = false;
                    }

                    @Override
                    public void success(ArrayList<ChatMessage> chatMessages, Response response)
                    {
                        // Appends the page and advances the offset, or locks paging if the page is
                        // short.
                        loadMore(chatMessages);

                        isWaitingAPI = false;
                    }
                };

                String accessToken = ApiServiceProvider.getAccessTokenUser(ctx);

                apiService.getMessageHistory(accessToken, mUserUrl, mOffset, cb);
            }
            catch (RetrofitError error)
            {
                return false;
            }
            catch (Exception e)
            {
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled()
        {
            mGetMoreMessagesHistory = null;
        }
    }

    /*
        GET Chat message history
    */
    public class GetMessagesHistory extends AsyncTask<Void, Void, Boolean>
    {
        private final String mUserUrl;
        private final Integer mOffset;

        GetMessagesHistory(String userUrl, Integer offset)
        {
            this.mUserUrl = userUrl;
            this.mOffset = offset;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Récupération dee l'API service en fct de AccessToken
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();

            try
            {
                RestCallback<ArrayList<ChatMessage>> cb = new RestCallback<ArrayList<ChatMessage>>()
                {

                    @Override
                    public void failure(RestError restError)
                    {

                        // The adapter must be attached and the dialog closed here, because
                        // load(list) is not reached on failure.
                        messagesList.setAdapter(adapter);
                        if(progress.isShowing())
                        {
                            Helper.stopLoadingDialog(ctx, progress);
                        }

                        mGetMessagesHistory = null;
                    }

                    @Override
                    public void success(ArrayList<ChatMessage> chatMessages, Response response)
                    {
                        // load(list) attaches the adapter and closes the loading dialog.
                        load(chatMessages);
                    }
                };

                String accessToken = ApiServiceProvider.getAccessTokenUser(ctx);

                apiService.getMessageHistory(accessToken, mUserUrl, mOffset, cb);
            }
            catch (RetrofitError error)
            {
                return false;
            }
            catch (Exception e)
            {
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled()
        {
            mGetMessagesHistory = null;
        }
    }

    /*
        POST send push on mobile
    */
    public class PostSendPushChat extends AsyncTask<Void, Void, Boolean>
    {
        private final String mUserUrl;
        private final String mMessage;

        PostSendPushChat(String userUrl, String message)
        {
            this.mUserUrl = userUrl;
            this.mMessage = message;
        }

        /**
         * Unlike the history tasks, this makes the call with no callback inside the background
         * thread. Failures are logged and give false.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();

            try
            {
                String accessToken = ApiServiceProvider.getAccessTokenUser(ctx);
                apiService.postSendPushChat(accessToken, mUserUrl, mMessage);
            }
            catch (RetrofitError error)
            {
                Log.e("App", "Register failed");
                Log.e("App", "/" + error.getMessage());

                return false;
            }
            catch (Exception e)
            {
                Log.e("App","" + e.getMessage());

                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled()
        {
            mPostSendPushChat = null;
        }
    }

    /*
        Post block user
    */
    public class PostUserBlock extends AsyncTask<Void, Void, Boolean>
    {
        private final String mUserUrl;
        private final Integer mBlockStatus;

        PostUserBlock(String userUrl, Integer blockStatus)
        {
            this.mBlockStatus = blockStatus;
            this.mUserUrl = userUrl;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();

            try
            {
                RestCallback<User> cb = new RestCallback<User>()
                {

                    @Override
                    public void failure(RestError restError) {
                        mPostUserBlock = null;
                    }

                    // Reopens this activity with the same intent carrying the updated user JSON,
                    // then finishes the current one. onCreate then reads the new blocked state and
                    // updates the input row and dialog wording.
                    @Override
                    public void success(User user, Response response)
                    {
                        Gson gSon = new Gson();
                        String jsonUserToSend = gSon.toJson(user);

                        Intent intent = getIntent();
                        intent.putExtra("user", jsonUserToSend);
                        startActivity(intent);
                        finish();
                    }
                };

                String accessToken = ApiServiceProvider.getAccessTokenUser(ctx);
                apiService.postChatUpdate(accessToken, mUserUrl, mBlockStatus, cb);
            }
            catch (RetrofitError error)
            {
                return false;
            }
            catch (Exception e)
            {
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled()
        {
            mPostUserBlock = null;
        }
    }
}
