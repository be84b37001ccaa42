package com.taldavia.notification.presenter;

import com.taldavia.core.models.notifications.Notification;

/**
 * Decides whether a push is displayed and hands it on to the {@link com.taldavia.notification.view.PushView}.
 */
public interface PushPresenter {
    void generateNotification(String id_name, Notification notification, boolean canDisplay);
}
