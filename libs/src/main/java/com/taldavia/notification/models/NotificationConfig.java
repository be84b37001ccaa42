package com.taldavia.notification.models;

import com.taldavia.core.models.notifications.NotificationSetting;

/**
 * One entry of the notification JSON: {"type": ..., "config": {a NotificationSetting}}.
 */
public class NotificationConfig {

    public NotificationType type;
    public NotificationSetting config;

    public NotificationConfig() {
    }

    public NotificationConfig(NotificationType type, NotificationSetting config) {
        this.type = type;
        this.config = config;
    }
}
