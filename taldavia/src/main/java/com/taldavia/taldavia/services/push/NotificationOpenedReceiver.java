/*
 * Receives the broadcast fired when the user taps a push notification. It logs a push_open event
 * with the message text, opens SplashScreenActivity with a flag marking the launch as coming from
 * a notification, and cancels the notification. Intents that are null, have no action or carry
 * another action do nothing. The notification id and extra key must match the values
 * GCMIntentService uses.
 */
package com.taldavia.taldavia.services.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldavia.taldavia.model.events.Push;
import com.taldavia.taldavia.network.EventController;
import com.taldavia.taldavia.ui.SplashScreenActivity;

public class NotificationOpenedReceiver extends BroadcastReceiver {
    private static final String GCM_CONTENT = "message";
    private static final String INTENT_ACTION_OPEN = "taldavia_notification_opened";

    // Notification Identifiant
    private static final int mId = 1;

    /**
     * Boolean extra set to true on the splash screen intent so it can tell that it was opened from
     * a notification.
     */
    private static final String INTENT_NOTIFICATION_OPEN = "intent_notification_open";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(NotificationOpenedReceiver.INTENT_ACTION_OPEN)) {

                    // Log opened notification
                    final Push push = new Push();
                    push.setEventName("push_open");
                    push.setNotificationId(0);
                    push.setService("gcm");
                    push.setIsDisplayed(true);
                    if (intent.getStringExtra(GCM_CONTENT) != null) {
                        push.setContent(intent.getStringExtra(GCM_CONTENT));
                    }

                    EventController.sendHawkEyeEvent(context, push);

                    // Creates an explicit intent for an Activity in your app
                    Intent resultIntent = new Intent(context, SplashScreenActivity.class).putExtra(INTENT_NOTIFICATION_OPEN, true);
                    // NEW_TASK is required because a receiver context is not an activity.
                    // CLEAR_TOP together with SINGLE_TOP reuses an existing splash screen instead
                    // of stacking a new one.
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(resultIntent);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The tap arrives as a broadcast and the builder sets no auto-cancel, so the
                    // notification would stay visible without this cancel.
                    notificationManager.cancel(mId);
                }
            }
        }
    }

}
