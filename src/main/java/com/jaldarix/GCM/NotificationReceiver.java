/*
 * Broadcast receiver that, for any broadcast delivered to it, prints a fixed line of characters to
 * standard output and does nothing else.
 */
package com.jaldarix.GCM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String PUSH_NOTIFICATION_CLICKED = "push_click_action";
    private static final String PUSH_NOTIFICATION_CANCELLED = "push_delete_action";

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
    }
}
