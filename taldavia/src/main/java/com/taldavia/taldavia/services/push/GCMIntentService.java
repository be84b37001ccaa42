/*
 * Processes GCM intents handed over by MyGCMBroadcastReceiver. Send errors and deletions are only
 * logged. A data message with a non-empty "message" extra goes to generateNotification the first
 * time that text is seen, and is then saved as the last push together with its date. A text that
 * GeneralPreferences reports as already sent is only logged as a received-but-not-displayed event.
 * Whatever branch runs, onHandleIntent finally releases the receiver's wake lock.
 * generateNotification connects the notification's tap and swipe actions to
 * NotificationOpenedReceiver and NotificationDismissedReceiver, which report their own events.
 */
package com.taldavia.taldavia.services.push;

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
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.model.events.Push;
import com.taldavia.taldavia.network.EventController;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.taldavia.tools.EventLogger;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.taldavia.taldavia.ui.PrefsActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

    /**
     * Extra key for the push text. The pending intents reuse it, so it must stay equal to
     * GCM_CONTENT in the two notification receivers.
     */
    private static final String GCM_CONTENT = "message";
    private static final String TAG = "GCMIntentService";
    /**
     * These action strings must match the constants each receiver compares against, or the tap and
     * dismiss events are dropped.
     */
    private static final String INTENT_ACTION_OPEN = "taldavia_notification_opened";
    private static final String INTENT_ACTION_DISMISS = "taldavia_notification_dismissed";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras skip every branch, but still reach the wake-lock release at the
        // end.
        if (extras != null && !extras.isEmpty()) {

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i(TAG, "Send error: " + extras.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(TAG, "Deleted messages on server: " + extras.toString());

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) && extras.get(GCM_CONTENT) != null && !extras.get(GCM_CONTENT).equals("")) {

                // Retrieve Push Content
                String notifMessage = extras.get(GCM_CONTENT).toString();

                // Checking if the message has already been sent
                if (!GeneralPreferences.hasGCMNotificationMessageBeenSent(getApplicationContext(), extras.getString(GCM_CONTENT))) {

                    // Message body
                    generateNotification(this, notifMessage);

                    // Enregistrement le la dernière notification, before its date: the list of an
                    // earlier day is reset against the previous date
                    GeneralPreferences.setLastGCMPushReceived(getApplicationContext(), notifMessage);

                    // Date de la dernière PUSH
                    GeneralPreferences.setLastGCMPushDate(getApplicationContext());

                    // The saving steps above run only after generateNotification, so the duplicate
                    // check sees this text only on later deliveries.
                    Log.i(TAG, "Received: " + extras.toString());
                } else {

                    // Log received but not displayed notification
                    final Push push = new Push();
                    // Duplicate path: the same event as in generateNotification is sent, but with
                    // displayed set to false and no notification built.
                    push.setEventName("push_received");
                    push.setNotificationId(0);
                    push.setService("gcm");
                    push.setContent(notifMessage);
                    push.setIsDisplayed(false);

                    EventController.sendHawkEyeEvent(this, push);
                }
            }

        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        MyGCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    public static void generateNotification(@NonNull Context mContext, @NonNull String message) {

        // The setting is read before the event is built, so the push_received event records
        // whether the notification was actually shown.
        boolean displayNotifications = PrefsActivity.isPushDisplayEnabled(mContext);

        // Log received notification
        final Push push = new Push();
        push.setEventName("push_received");
        push.setNotificationId(0);
        push.setService("gcm");
        push.setContent(message);
        push.setIsDisplayed(displayNotifications);

        EventController.sendHawkEyeEvent(mContext, push);

        if (displayNotifications) {

            // regarde dans les préférences si l'utilisateur a souhaité avoir une vibration enclenchée ou non
            boolean enableVibrations = PrefsActivity.isPushVibrationEnabled(mContext);
            //PowerManager
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // Turns the screen on briefly. acquire(3500) releases the lock by itself after 3.5
            // seconds, which is why no release call follows.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyLock");
            wl.acquire(3500);

            // Notification identifier
            int mId = 1;

            // Icon
            int icon = R.drawable.ic_notification;

            //Message
            String title = mContext.getString(R.string.app_name);
            Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext)
                            .setSmallIcon(icon)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setTicker(message)
                            .setColor(mContext.getResources().getColor(R.color.colorPrimary));

            // Google analytics
            GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_PUSH_NOTIFICATION_RECEIVED, "");

            // Activation ou non des vibrations
            if (enableVibrations) {
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                // With vibration turned off, DEFAULT_VIBRATE is left out of the defaults, and a
                // vibrate pattern of a single 0 delay gives no vibration.
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                mBuilder.setVibrate(new long[]{0});
            }

            Intent openIntent = new Intent(mContext, NotificationOpenedReceiver.class);
            openIntent.setAction(INTENT_ACTION_OPEN);
            openIntent.putExtra(GCM_CONTENT, message);
            // Both pending intents use request code 0 with FLAG_UPDATE_CURRENT, so each new push
            // replaces the stored message extra. They target different receiver classes, so they
            // remain distinct pending intents.
            PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent dismissIntent = new Intent(mContext, NotificationDismissedReceiver.class);
            dismissIntent.setAction(INTENT_ACTION_DISMISS);
            dismissIntent.putExtra(GCM_CONTENT, message);
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(mContext, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setDeleteIntent(dismissPendingIntent);

            // Load notification
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 1 means each new push replaces the notification already shown.
            // NotificationOpenedReceiver cancels this same id.
            mNotificationManager.notify(mId, mBuilder.build());
        }
    }
}
