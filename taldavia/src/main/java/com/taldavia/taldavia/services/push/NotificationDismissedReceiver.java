/*
 * Receives the broadcast fired when the user swipes away a push notification. When the action
 * matches, it sends a push_dismiss event marked as displayed to EventController. Intents that are
 * null, have no action or carry another action are ignored.
 */
package com.taldavia.taldavia.services.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldavia.taldavia.model.events.Push;
import com.taldavia.taldavia.network.EventController;

public class NotificationDismissedReceiver extends BroadcastReceiver {

    private static final String GCM_CONTENT = "message";
    private static final String INTENT_ACTION_DISMISS = "taldavia_notification_dismissed";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(NotificationDismissedReceiver.INTENT_ACTION_DISMISS)) {

                    // Log dismissed notification
                    final Push push = new Push();
                    push.setEventName("push_dismiss");
                    push.setNotificationId(0);
                    push.setService("gcm");
                    push.setIsDisplayed(true);
                    // The content is set only when the notification carried the message extra.
                    // Otherwise the event goes out without content.
                    if (intent.getStringExtra(GCM_CONTENT) != null) {
                        push.setContent(intent.getStringExtra(GCM_CONTENT));
                    }

                    EventController.sendHawkEyeEvent(context, push);
                }
            }
        }
    }

}
