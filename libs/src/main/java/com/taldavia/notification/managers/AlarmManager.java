package com.taldavia.notification.managers;

import com.taldavia.core.models.notifications.NotificationSetting;

/**
 * This interface allows to set alarms into the Android system.
 */
public interface AlarmManager {
    /**
     * Intent extra key used by alarm implementations for the notification payload of an alarm.
     */
    String NOTIFICATION_EXTRA = "notification";

    void startAlarm(int id, long delayInMillis, NotificationSetting setting);

    void stopAlarm(int id, NotificationSetting setting);
}
