/*
 * Declares the view used by the push system, plus the intent actions and extra keys that
 * PushViewImpl writes and NotificationOpenedReceiver reads.
 */
package com.taldavia.notification.view;

import com.taldavia.core.models.notifications.Notification;

public interface PushView {
    String INTENT_ACTION_DISMISS = "taldavia_notification_dismissed";
    String INTENT_ACTION_OPEN  = "taldavia_notification_opened";
    String ID_NAME = "id_name";
    String UUID = "uuid";
    String SERVICE_ID = "service_id";

    void generateNotification(String id_name, Notification notification);
    void displayNotification(String id_name, Notification notification);
}
