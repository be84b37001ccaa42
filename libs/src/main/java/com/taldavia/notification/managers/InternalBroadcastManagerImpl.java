/*
 * Sends in-process broadcasts through the support LocalBroadcastManager, so only receivers
 * registered in this app's process get them. Snackbar broadcasts carry the model under the same
 * key as their action; the daily push broadcast carries no extras.
 */
package com.taldavia.notification.managers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.taldavia.core.models.notifications.SnackbarModel;
import com.taldavia.notification.services.GCMIntentService;

public class InternalBroadcastManagerImpl implements InternalBroadcastManager {

    LocalBroadcastManager manager;

    public InternalBroadcastManagerImpl(Context context) {
        // getInstance returns one manager shared across the application, so receivers registered
        // on it elsewhere see these sends.
        manager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void broadcastSnackbar(@NonNull SnackbarModel model) {
        Intent intent = new Intent(SNACKBAR);

        intent.putExtra(SNACKBAR, model);
        manager.sendBroadcast(intent);
    }

    @Override
    public void broadcastDailyPush() {
        manager.sendBroadcast(new Intent(GCMIntentService.DAILYPUSH));
    }
}
