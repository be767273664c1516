/*
 * Keeps one OkHttp WebSocket to the chat server, authenticates as soon as it opens, and routes
 * incoming JSON events to whichever screen is on top. getInstance closes any previous client and
 * builds a new one, and the constructor connects at once. When the socket opens, onOpen sets
 * isConnected and sends the auth payload. A successful "auth-ack" then sets isAuth, and
 * sendMessageText only sends while both flags are set. The stored context is cast to MainActivity
 * or ChatActivity when that class is on top, so updateContext must keep it pointing at the current
 * activity.
 */
package com.jaldarix.tools;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.models.v2.ChatMessage;
import com.jaldarix.models.v2.WebSocket.WsAuth;
import com.jaldarix.models.v2.WebSocket.WsMessageText;
import com.jaldarix.models.v2.WebSocket.WsMessageTextAck;
import com.jaldarix.sphere.ChatActivity;
import com.jaldarix.sphere.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener: connect passes this object to newWebSocket, so the callbacks below get
 * the events of the socket it opened.
 */
public class WebSocketClient extends WebSocketListener {
    /**
     * Compared with the class name of the top activity to pick which screen to refresh.
     */
    private static final String NAMESPACE_MAIN_ACTIVITY = "com.jaldarix.sphere.MainActivity";
    private static final String NAMESPACE_CHAT_ACTIVITY = "com.jaldarix.sphere.ChatActivity";

    private Context ctx;

    private WebSocket socket;
    private OkHttpClient client;
    private static WebSocketClient instance;

    /**
     * Sequence number sent as a string with every auth and text message, starting at 0 for each
     * instance, so a client from getInstance restarts the numbering.
     */
    private Integer iterator = 0;
    /**
     * Set in onOpen and cleared by disconnect, which also clears isAuth.
     */
    private Boolean isConnected = false;
    private Boolean isAuth = false;

    private WsAuth auth;

    /**
     * Private, so clients come only from getInstance; connecting here means the socket starts
     * opening as soon as the object exists.
     */
    private WebSocketClient(Context ctx) {
        this.ctx = ctx;
        this.connect();
    }

    /**
     * Every call builds a new client, which opens its own connection, and replaces the stored
     * instance after closing its connection.
     */
    public static WebSocketClient getInstance(Context ctx) {
        if (instance != null) instance.disconnect();
        instance = new WebSocketClient(ctx);
        return instance;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        isConnected = true;
        // Auth goes out before anything else, and until its ack arrives isAuth stays false, so
        // sendMessageText returns false.
        this.sendMessageAuth();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);

        try {
            // A frame that is not JSON throws JSONException, which the empty catch below drops;
            // frames without "event" are ignored.
            JSONObject jsonObject = new JSONObject(text);
            if (jsonObject.has("event")) {

                String event = jsonObject.get("event").toString();
                switch (event) {
                    case "auth-ack":
                        // Only a true "success" marks the session authenticated; a failed ack
                        // leaves isAuth false and sends keep being refused.
                        if (jsonObject.has("success") && (Boolean) jsonObject.get("success")) {
                            isAuth = true;

                            // When the server reports unread messages, the visible screen is
                            // refreshed: badge and list on the main screen, a reload in the chat
                            // screen.
                            if (jsonObject.has("nb_new_message") && (Integer) jsonObject.get("nb_new_message") > 0) {

                                //Check L'Activity (en ce moment)
                                ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                                // Asks for one running task and takes its top activity, i.e. the
                                // screen the user sees.
                                ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
                                if (componentInfo.getClassName().equals(NAMESPACE_MAIN_ACTIVITY)) {
                                    ((MainActivity) ctx).badgeChat("");
                                    ((MainActivity) ctx).updateLvChatAdapter();
                                }
                                if (componentInfo.getClassName().equals(NAMESPACE_CHAT_ACTIVITY)) {
                                    ((ChatActivity) ctx).reload();
                                }
                            }
                        }
                        break;

                    case "message-text":

                        // All three fields are needed; a "message-text" event missing any of them
                        // is ignored.
                        if (jsonObject.has("body") && jsonObject.has("from") && jsonObject.has("messageId") ) {
                            //Check L'Activity (en ce moment)
                            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                            ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
                            if (componentInfo.getClassName().equals(NAMESPACE_CHAT_ACTIVITY)) {
                                ChatActivity myCustomContext = ((ChatActivity) ctx);
                                Gson gson = new Gson();
                                WsMessageText container = gson.fromJson(text, new TypeToken<WsMessageText>() {}.getType());

                                //Check si la conversation avec cet utilisateur est ouverte
                                if (myCustomContext.userUrl.equals(container.getFrom())) {
                                    // The timestamp is the local receive time, not a time sent by
                                    // the server.
                                    Long date = new Date().getTime();

                                    // Creation du nouveau message a ajouter dans la ListView
                                    ChatMessage m = new ChatMessage();
                                    m.setId(container.getMessageId());
                                    m.setUserFrom(container.getFrom());
                                    // The recipient is the logged-in user, read from stored app
                                    // data.
                                    m.setUserTo(AppDatasManager.getUserAppDatas(ctx).getUserInfos().getUserUrl());
                                    m.setMessage(container.getBody());
                                    m.setDate(date);
                                    // Marked seen because it is shown in the open conversation at
                                    // once.
                                    m.setStatus("STATUS_SAW");
                                    m.setIsMine(false);

                                    myCustomContext.addMessageFromExternalClass(m);
                                    Helper.doPulseVibration(ctx);
                                }
                            }

                            // On the main screen, any complete message updates the badge and list
                            // and vibrates, whoever sent it.
                            if (componentInfo.getClassName().equals(NAMESPACE_MAIN_ACTIVITY)) {
                                MainActivity myCustomContext = ((MainActivity) ctx);
                                myCustomContext.badgeChat("");
                                myCustomContext.updateLvChatAdapter();
                                Helper.doPulseVibration(ctx);
                            }
                        }

                        break;

                    default:
                        break;
                }
            }
        } catch (JSONException e) {}
    }


    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {

    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // Resets both flags and drops the socket reference; nothing here reconnects, so connect or
        // getInstance must be called again.
        this.disconnect();
    }


    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        this.disconnect();
    }

    /**
     * Must be called when the foreground activity changes, because onMessage casts this context to
     * the activity it finds on top.
     */
    public void updateContext(Context ctx){
        this.ctx = ctx;
    }

    public void connect() {
        this.client = new OkHttpClient();
        // The endpoint can be overridden with the system property "sphere.ws"; otherwise a
        // built-in default is used.
        Request request = new Request.Builder().url(System.getProperty("sphere.ws", "wss://203.0.113.10/ws/")).build();
        // newWebSocket returns at once and connects in the background; onOpen or onFailure reports
        // the outcome.
        this.socket = client.newWebSocket(request, this);
    }

    public void disconnect() {
        isAuth = false;
        isConnected = false;
        if (this.socket != null) {
            // Code 1000 is a normal closure; nulling the field makes later sendMessageText calls
            // return false.
            this.socket.close(1000, "DISCONNECT");
            this.socket = null;
        }
    }

    public Boolean isConnected() {
        return this.isConnected;
    }

    public Boolean isConnectedAndAuth() {
        Boolean isAuth = false;
        if (this.isConnected && this.isAuth) isAuth = true;
        return isAuth;
    }

    /**
     * The iterator advances even when nothing is sent, so numbers can skip; the result reflects
     * only the flags and socket reference, not the boolean returned by socket.send.
     */
    public Boolean sendMessageText(String to, String body) {
        Boolean isSend = false;
        WsMessageText messageText = new WsMessageText();
        messageText.setTo(to);
        messageText.setBody(body);
        messageText.setIterator(String.valueOf(iterator));
        iterator++;
        Gson gson = new Gson();
        String content = gson.toJson(messageText);
        // Reading the field once means the null check and the send use the same reference even if
        // disconnect clears the field in between.
        WebSocket socket = this.socket;
        if (this.isConnectedAndAuth() && socket != null) {
            isSend = true;
            socket.send(content);
        }
        return isSend;
    }

    private void sendMessageTextAck(Integer messageId, Boolean saw){
        WsMessageTextAck messageTextAck = new WsMessageTextAck();
        messageTextAck.setMessageId(messageId);
        // saw is only set when true; otherwise WsMessageTextAck keeps its own default.
        if (saw) messageTextAck.setSaw(true);
        messageTextAck.setCode(200);
        messageTextAck.setSuccess(true);
        Gson gson = new Gson();
        String content = gson.toJson(messageTextAck);
        this.socket.send(content);
    }

    /**
     * Sends through the socket field, so it relies on connect having stored the socket before
     * onOpen runs.
     */
    private void sendMessageAuth() {
        WsAuth auth = new WsAuth();
        auth.setAccessToken(ApiServiceProvider.getAccessTokenUser(ctx));
        // Takes the current shared iterator value, then advances it, so the next text message gets
        // the following number.
        auth.setIterator(String.valueOf(iterator));
        auth.setUserUrl(AppDatasManager.getUserAppDatas(ctx).getUserInfos().getUserUrl());
        iterator++;
        Gson gson = new Gson();
        String content = gson.toJson(auth);

        this.socket.send(content);
    }
}
