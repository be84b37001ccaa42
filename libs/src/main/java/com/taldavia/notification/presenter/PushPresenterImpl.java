/*
 * Passes a push to the view only when the caller allows display. Otherwise it only logs the id, so
 * a suppressed push leaves no visible trace.
 */
package com.taldavia.notification.presenter;

import com.taldavia.core.models.notifications.Notification;
import com.taldavia.core.tools.LogUtils;
import com.taldavia.notification.view.PushView;

public class PushPresenterImpl implements PushPresenter {

    private final PushView view;

    public PushPresenterImpl(PushView view) {
        this.view = view;
    }

    @Override
    public void generateNotification(String id_name, Notification notification, boolean canDisplay) {
        if (canDisplay) {
            view.displayNotification(id_name, notification);
        } else {
            LogUtils.d("PushPresenter", "notification " + id_name + " not displayed");
        }
    }
}
