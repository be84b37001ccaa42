/*
 * Unpacks a OneSignal push from the "data" bundle. Its "custom" JSON holds the service id under
 * "i" and additional data under "a", whose "notifs" array is parsed into NotificationConfig
 * entries. Each entry is stamped with the service id, and the list goes to a freshly built
 * PushManager. Any failure, including a missing bundle or malformed JSON, is caught and only
 * printed.
 */
package com.taldavia.notification.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldavia.core.preferences.AbstractSharedPreferenceImpl;
import com.taldavia.core.tools.LogUtils;
import com.taldavia.notification.POJOGenerator;
import com.taldavia.notification.PushManager;
import com.taldavia.notification.managers.AlarmManagerImpl;
import com.taldavia.notification.managers.InternalBroadcastManagerImpl;
import com.taldavia.notification.managers.WifiManagerImpl;
import com.taldavia.notification.models.NotificationConfig;
import com.taldavia.notification.view.PushViewImpl;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives OneSignal pushes and hands their notification configs to the {@link PushManager}.
 */
public class OneSignalBroadcastReceiver extends BroadcastReceiver {

    public static final String RAW = "RAW";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("data");
        try {

            LogUtils.i("OneSignalExample", "Notification content: " + bundle.getString("alert"));
            LogUtils.i("OneSignalExample", "Notification title: " + bundle.getString("title"));
            LogUtils.i("OneSignalExample", "Is Your App Active: " + bundle.getBoolean("isActive"));

            JSONObject mainCustom = new JSONObject(bundle.getString("custom"));

            LogUtils.d("ONE_SIGNAL_ID", "JSON : " + mainCustom.toString());

            // Without "i" or without "a", the push is dropped after the logging above and nothing
            // is displayed.
            if (mainCustom.has("i")) {
                String serviceId = mainCustom.getString("i");

                LogUtils.d("ONE_SIGNAL_ID", "JSON : "+serviceId);

                if (mainCustom.has("a")) {

                    LogUtils.i("OneSignalExample", "additionalData: " + mainCustom.getJSONObject("a").toString());

                    PushManager manager = new PushManager(new AbstractSharedPreferenceImpl.Builder(context), new WifiManagerImpl(context), new AlarmManagerImpl(context), new InternalBroadcastManagerImpl(context), new PushViewImpl(context));

                    // getJSONArray throws when "a" has no "notifs" array, and that exception lands
                    // in the catch below.
                    List<NotificationConfig> notifs = new POJOGenerator().notificationConfigCreator(mainCustom.getJSONObject("a").getJSONArray("notifs").toString());
                    if (notifs != null) {

                        for(NotificationConfig n:notifs) {
                            // Only configs with an id_name get the service id. It then travels in
                            // the open intent's service_id extra and is sent back when the
                            // notification is tapped.
                            if(n.config != null && n.config.id_name != null) {
                                n.config.notification.setServiceId(serviceId);
                            }
                        }

                        manager.generatePushfromEvent(notifs);
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
