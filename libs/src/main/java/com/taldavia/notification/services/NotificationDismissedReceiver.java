package com.taldavia.notification.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class handles when a notification is dismissed from the notification centers
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {
    /**
     * Receives the INTENT_ACTION_DISMISS broadcast that PushViewImpl sets as each notification's
     * delete intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
