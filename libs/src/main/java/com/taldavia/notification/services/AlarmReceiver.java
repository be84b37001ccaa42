/*
 * Turns an alarm broadcast back into the notification setting it carries and passes that setting
 * to a newly built PushManager. newPushManager is also what WifiReceiver calls, so both receivers
 * assemble the same collaborators for each broadcast, each bound to the receiving context.
 */
package com.taldavia.notification.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldavia.core.models.notifications.NotificationSetting;
import com.taldavia.core.preferences.AbstractSharedPreferenceImpl;
import com.taldavia.notification.PushManager;
import com.taldavia.notification.managers.AlarmManagerImpl;
import com.taldavia.notification.managers.InternalBroadcastManagerImpl;
import com.taldavia.notification.managers.WifiManagerImpl;
import com.taldavia.notification.view.PushViewImpl;

/**
 * Receives the alarms that {@link AlarmManagerImpl} sets and gives their setting back to
 * PushManager.alarmFinished.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null result from readSetting drops the broadcast, so alarmFinished only ever gets a
        // setting.
        NotificationSetting setting = AlarmManagerImpl.readSetting(intent);
        if (setting != null) {
            newPushManager(context).alarmFinished(setting);
        }
    }

    /**
     * Package-private and static so the package's other receivers share this wiring. A new manager
     * and new collaborators are built on every call, so this receiver holds nothing between
     * broadcasts.
     */
    static PushManager newPushManager(Context context) {
        return new PushManager(new AbstractSharedPreferenceImpl.Builder(context), new WifiManagerImpl(context), new AlarmManagerImpl(context), new InternalBroadcastManagerImpl(context), new PushViewImpl(context));
    }
}
