/*
 * Reacts to the open PendingIntent built by PushViewImpl.setOpenIntent when a posted notification
 * is tapped. When the intent carries both an id_name and a uuid, it reports the read to the
 * network. It then opens the deeplink or, lacking one, brings the app's launch activity forward.
 * Finally it cancels the notification using the same id PushViewImpl posted it with.
 */
package com.taldavia.notification.services;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldavia.core.tools.LogUtils;
import com.taldavia.core.tools.UITools;
import com.taldavia.network.NetworkManager;
import com.taldavia.notification.NotificationModule;
import com.taldavia.notification.R;
import com.taldavia.notification.view.PushView;

/**
 * This class handles when a notification is clicked
 */
public class NotificationOpenedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {

            String action = intent.getAction();

            if (action != null) {
                // Other actions are ignored, so only intents built with INTENT_ACTION_OPEN do
                // anything.
                if (action.equals(PushView.INTENT_ACTION_OPEN)) {

                    if (intent.getStringExtra(PushView.ID_NAME) != null && intent.getStringExtra(PushView.UUID) != null) {
                        LogUtils.d("ONE_SIGNAL_ID", "Name of Notification : " + intent.getStringExtra(PushView.ID_NAME));
                        LogUtils.d("ONE_SIGNAL_ID", "Id of Notification : " + intent.getStringExtra(PushView.SERVICE_ID));
                        // The read is reported with the service id, which
                        // OneSignalBroadcastReceiver stamps on for OneSignal pushes; the uuid only
                        // gates the call.
                        NetworkManager.notificationRead(context.getString(R.string.push_open_url), context, intent.getStringExtra(PushView.SERVICE_ID));
                    }

                    // Open a specific deeplink URL
                    String deeplink = intent.getStringExtra(GCMIntentService.DEEPLINK);
                    // When launchUrl finds no activity for the deeplink, the
                    // ActivityNotFoundException path falls back to the same launch intent used
                    // when there is no deeplink.
                    if (deeplink != null) {
                        try {
                            LogUtils.d("deeplink in notifOpener", deeplink);
                            UITools.launchUrl(context, deeplink);
                        } catch (ActivityNotFoundException e) {
                            // If the intent seems not to resolve to anything
                            Intent backToForeground = new Intent(NotificationModule.getInstance().launchIntent).putExtra("intent_notification_open", true);
                            // NEW_TASK is required to start an activity from a receiver context.
                            // SINGLE_TOP with CLEAR_TOP reuses an existing launch activity
                            // instance instead of stacking a new one.
                            backToForeground.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(backToForeground);
                        }
                    } else {
                        Intent backToForeground = new Intent(NotificationModule.getInstance().launchIntent).putExtra("intent_notification_open", true);
                        backToForeground.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(backToForeground);
                    }

                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // id_name.hashCode() matches the id passed to notify in
                    // PushViewImpl.displayNotification, so this removes the tapped notification.
                    mNotificationManager.cancel(intent.getStringExtra(PushView.ID_NAME).hashCode());
                }
            }
        }
    }
}
