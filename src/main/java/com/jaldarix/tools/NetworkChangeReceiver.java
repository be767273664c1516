/*
 * Handles connectivity broadcasts for authenticated users. When online, it fetches the shared
 * WebSocketClient; when offline, it disconnects the socket it holds. In both cases it shows a
 * toast.
 */
package com.jaldarix.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    WebSocketClient socket;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Helper.checkiFAuth(context)){
            if (Helper.isOnline(context)) {
                socket = WebSocketClient.getInstance(context);
                Helper.messageToaster(context, "NETWORK UP TRAD TODO");
            } else {
                // Only a socket obtained by an earlier online broadcast on this same receiver
                // instance gets disconnected.
                if (socket != null) {
                    socket.disconnect();
                    socket = null;
                }
                Helper.messageToaster(context, "NETWORK DOWN TRAD TODO");
            }
        }

    }
}
