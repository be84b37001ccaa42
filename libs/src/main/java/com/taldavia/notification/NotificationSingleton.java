/*
 * Holds one shared context, PushManager and event-name-to-configuration map, and turns named
 * events into notification work. init must run first: it stores the context and manager and loads
 * the map from the "config.json" asset, and registerReceiver, reInitJson and generatePushfromEvent
 * all rely on those fields. A local broadcast with action "NotificationFromEvent" and a
 * "NotificationName" extra reaches generatePushfromEvent. That method marks the event's settings
 * as local and hands its list to the PushManager. reInitJson replaces the whole map from the same
 * asset.
 */
package com.taldavia.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.taldavia.core.tools.LogUtils;
import com.taldavia.notification.models.NotificationConfig;

import java.util.List;
import java.util.Map;

public class NotificationSingleton {

    private static NotificationSingleton singleton = new NotificationSingleton();

    public Context context;
    public PushManager manager;
    public Map<String, List<NotificationConfig>> map;


    private NotificationSingleton() {
    }

    public static void init(PushManager pushManager, Context context) {
        singleton.context = context;
        singleton.manager = pushManager;
        POJOGenerator generator = new POJOGenerator();
        singleton.map = generator.jsonCreator(generator.getConfigurationFile(context));
    }

    public static NotificationSingleton getInstance() {
        return singleton;
    }

    public void generatePushfromEvent(String name) {
        // The map is null when jsonCreator found no valid entry, and names absent from it are
        // ignored.
        if (map != null && map.containsKey(name)) {
            // Setting isLocal makes PushManager.limitLocal count these pushes against its local
            // cap.
            for (NotificationConfig i : map.get(name))
                i.config.isLocal = true;
            manager.generatePushfromEvent(map.get(name));
        }
    }

    public void reInitJson() {
        POJOGenerator generator = new POJOGenerator();
        this.map = generator.jsonCreator(generator.getConfigurationFile(context));
    }

    /**
     * Register a listener to start the generation of a push or a snackbar from a specific intent
     */
    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("BroadCastEvent", "We received an Broadcast");
            // Broadcasts without the "NotificationName" extra are logged and otherwise ignored.
            if (intent.getExtras() != null && intent.getExtras().containsKey("NotificationName")) {
                LogUtils.d("BroadCastEvent", "We received an Broadcast : " + intent.getExtras().getString("NotificationName"));
                generatePushfromEvent(intent.getExtras().getString("NotificationName"));
            }
        }
    };

    /**
     * Uses the context stored by init, so it must be called after init; the receiver is one
     * instance field, registered under that single action.
     */
    public void registerReceiver() {
        LocalBroadcastManager.getInstance(context).
                registerReceiver(mBroadCastReceiver, new IntentFilter("NotificationFromEvent"));
    }
}
