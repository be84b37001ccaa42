package com.taldavia.notification.managers;

import android.support.annotation.NonNull;

import com.taldavia.core.models.notifications.SnackbarModel;

/**
 * This interface allows to use Local Broadcast
 */
public interface InternalBroadcastManager {
    /**
     * Used both as the broadcast action and as the extra key that carries the model.
     */
    String SNACKBAR = "snackbar";

    void broadcastSnackbar(@NonNull SnackbarModel snackbarModel);
    void broadcastDailyPush();
}
