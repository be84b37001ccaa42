package com.taldavia.notification.managers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;

import com.taldavia.core.models.notifications.NotificationSetting;
import com.taldavia.notification.services.AlarmReceiver;

/**
 * Sets Android alarms that deliver the setting to {@link AlarmReceiver}. The setting travels as
 * marshalled bytes under NOTIFICATION_EXTRA, as the system cannot unparcel the app's classes.
 */
public class AlarmManagerImpl implements AlarmManager {

    private final Context context;

    public AlarmManagerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void startAlarm(int id, long delayInMillis, NotificationSetting setting) {
        Parcel parcel = Parcel.obtain();
        setting.writeToParcel(parcel, 0);
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra(NOTIFICATION_EXTRA, parcel.marshall());
        parcel.recycle();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        systemAlarmManager().set(android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayInMillis, pendingIntent);
    }

    /**
     * Cancels the alarm set under this id; the setting is not needed to find it.
     */
    @Override
    public void stopAlarm(int id, NotificationSetting setting) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            systemAlarmManager().cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private android.app.AlarmManager systemAlarmManager() {
        return (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Reads back a setting that startAlarm put in an intent; null when there is none.
     */
    public static NotificationSetting readSetting(Intent intent) {
        byte[] bytes = intent.getByteArrayExtra(NOTIFICATION_EXTRA);
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        NotificationSetting setting = NotificationSetting.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return setting;
    }
}
