/*
 * Stand-in for Google Cloud Messaging: the Play services app and Google's push service are a host
 * and a server that can't be had here. register gives this device a registration id for the sender
 * ids, and a push is delivered as a com.google.android.c2dm.intent.RECEIVE intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The same id for the same senders on this install. */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("INVALID_PARAMETERS");
        }
        SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String key = "regid_" + String.join(",", senderIds);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    /** The message_type extra of a received intent; a message when it has none. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
