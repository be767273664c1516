/*
 * Turns incoming GCM messages into system notifications. onHandleIntent copies the message, title,
 * type, sphere_id and picture extras into fields. When the intent holds a regular GCM message with
 * extras, it calls sendNotification. That method wakes the screen if needed and builds the shared
 * mBuilder. It then switches on type to a launch method, which attaches the tap intent and posts
 * the notification. The launch methods depend on sendNotification having set mBuilder and
 * notificationManager first. The wakeful intent is released after handling, whether or not a
 * notification was posted.
 */
package com.jaldarix.GCM;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.jaldarix.sphere.CustomViewActivity;
import com.jaldarix.sphere.ListPushsActivity;
import com.jaldarix.sphere.MainActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.sphere.SplashScreenActivity;
import com.jaldarix.tools.CircleTransform;
import com.jaldarix.tools.Helper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class GcmIntentService extends IntentService {

    public static final String TAG = "GCM Dev";

    /*TYPES PUSH NOTIF*/
    private static final String CHAT_ASK = "CHAT_ASK";
    private static final String CHAT_ACCEPT = "CHAT_ACCEPT";
    private static final String CHAT_NEW_MESSAGE = "CHAT_NEW_MESSAGE";
    public static final String TYPE_MB_ANNOUNCEMENT = "MB_ANNOUNCEMENT";
    private static final String SPHERE_PUSH = "SPHERE_PUSH";
    private static final String SPHERE_TYPE_EVENT_PRO = "event_pro";
    private static final String PUSH_NOTIFICATION_CANCELLED = "push_delete_action";

    /**
     * Created anew in sendNotification for each message and completed by the launch methods, which
     * add the content intent and post it.
     */
    NotificationCompat.Builder mBuilder;

    /**
     * The service itself, used as the Context for system services, resources and pending intents.
     */
    Context context = this;

    private NotificationManager notificationManager;

    /**
     * Per-message values, overwritten at the start of each onHandleIntent call. IntentService
     * delivers intents one at a time on its worker thread, so values from different messages do
     * not interleave.
     */
    private String type = null;
    private String msg = null;
    private String title = null;
    private String sphereId;
    private String picture = null;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        msg = intent.getStringExtra("message");
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        sphereId = intent.getStringExtra("sphere_id");
        picture = intent.getStringExtra("picture");

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only ordinary GCM messages carrying extras produce a notification; other GCM message
        // types, such as deleted-messages or send-error notices, are skipped.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            sendNotification(title, msg, type);
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String title, String message, String type) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With the screen off, one timed lock turns the screen on and another keeps the CPU
        // running. Each acquire(10000) ends on its own after 10 seconds, so no release call is
        // made.
        if (!powerManager.isScreenOn()) {
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wl_cpu.acquire(10000);
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap iconAlert = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_push);
        CircleTransform circleTransform = new CircleTransform();
        iconAlert = circleTransform.transform(iconAlert);

        // nextInt((30 - 0) + 1) is nextInt(31), which gives 0 to 30 inclusive; adding min (0)
        // leaves that range unchanged.
        int max = 30;
        int min = 0;
        int rand = new Random().nextInt((max - min) + 1) + min;

        // Set the notification
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_push)
                .setLargeIcon(iconAlert)
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);


        CircleTransform circleTransformPicture = new CircleTransform();

        // Tries to replace the large icon with the downloaded, circle-cropped picture. A null or
        // malformed URL, or any network or decode exception, falls back to the circular app icon.
        // try-with-resources closes the stream.
        try (InputStream in = new URL(picture).openConnection().getInputStream()) {
            Bitmap myBitmap = BitmapFactory.decodeStream(in);
            myBitmap = circleTransformPicture.transform(myBitmap);
            mBuilder.setLargeIcon(myBitmap);
        } catch (Exception e) {
            mBuilder.setLargeIcon(iconAlert);
        }

        try {
            // A null type makes the switch throw NullPointerException, and a non-numeric sphere_id
            // throws NumberFormatException inside launchSpherePushsActivity. Both are caught
            // below, so nothing is posted. A type that matches no case also posts nothing.
            switch (type) {
                case SPHERE_PUSH:
                    launchSpherePushsActivity(rand);
                    break;
                case CHAT_ASK:
                    // vp_pos is the notifications tab for CHAT_ASK and MB_ANNOUNCEMENT, and the
                    // chat tab for CHAT_ACCEPT and CHAT_NEW_MESSAGE.
                    launchMainActivity(MainActivity.TAB_NOTIFS_ID);
                    break;
                case CHAT_ACCEPT:
                    launchMainActivity(MainActivity.TAB_CHAT_ID);
                    break;
                case CHAT_NEW_MESSAGE:
                    launchMainActivity(MainActivity.TAB_CHAT_ID);
                    break;
                case TYPE_MB_ANNOUNCEMENT:
                    launchMainActivity(MainActivity.TAB_NOTIFS_ID);
                    break;
            }
        } catch (Exception e){
            System.out.println("############# PUSH TYPE PARAMETER CAST SERVER ERROR ################");
        }
    }

    /**
     * The tap opens MainActivity directly when Helper.isActivityRunning reports
     * CustomViewActivity, and SplashScreenActivity otherwise; both get vp_pos as the tab index.
     * NEW_TASK is needed to start an activity from a service. FLAG_CANCEL_CURRENT with request
     * code 0 drops any earlier pending intent, so the new vp_pos is delivered.
     */
    private void launchMainActivity(int vp_pos) {
        // Check if the CustomViewActivity is running
        if (Helper.isActivityRunning(context,CustomViewActivity.class)) {
            // if yes, just launch activity and don't restart splash screen
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class).putExtra("vp_pos", vp_pos).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT));
        } else {
            // if no, relaunch splash screen as a start point
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, SplashScreenActivity.class).putExtra("vp_pos", vp_pos).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT));
        }
        // Id 0 is also used by launchSpherePushsActivity, so each push replaces the previously
        // shown one instead of stacking.
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Posts only when the push named a sphere; a null sphereId leaves the notification unposted.
     */
    private void launchSpherePushsActivity(Integer rand) {

        // Creates an explicit intent for an Activity in your app
        if (sphereId != null) {
            // The sphere_id string is parsed to an int for the ListPushsActivity extra.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, ListPushsActivity.class).putExtra("sphere_id", Integer.parseInt(sphereId)).putExtra("come_from_push", true), PendingIntent.FLAG_CANCEL_CURRENT));
            notificationManager.notify(0, mBuilder.build());
        }
    }
}
