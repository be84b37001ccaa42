/*
 * Handles incoming GCM intents one at a time on the IntentService worker thread. Send-error and
 * deleted-message types are only logged. A regular message is turned into a list of
 * NotificationConfig and handed to a fresh PushManager. The JSON under the "notification" extra is
 * parsed first, and only when that parse yields null does the plain "message" extra become a
 * single ADD config. On every normal return, the wake lock taken by the broadcast receiver is
 * released at the end.
 */
package com.taldavia.notification.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.taldavia.core.models.notifications.Notification;
import com.taldavia.core.models.notifications.NotificationSetting;
import com.taldavia.core.preferences.AbstractSharedPreferenceImpl;
import com.taldavia.core.tools.LogUtils;
import com.taldavia.notification.POJOGenerator;
import com.taldavia.notification.PushManager;
import com.taldavia.notification.managers.AlarmManagerImpl;
import com.taldavia.notification.managers.InternalBroadcastManagerImpl;
import com.taldavia.notification.managers.WifiManagerImpl;
import com.taldavia.notification.models.NotificationConfig;
import com.taldavia.notification.models.NotificationType;
import com.taldavia.notification.view.PushViewImpl;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

public class GCMIntentService extends IntentService {

    public static final String PUSH = "PUSH";
    public static final String RAW = "RAW";
    public static final String GCM_CONTENT = "message";
    /**
     * Also the extra key under which PushViewImpl stores the deeplink in the open intent and from
     * which NotificationOpenedReceiver reads it back.
     */
    public static final String DEEPLINK = "deeplink";
    public static final String BIG_PICTURE = "big_picture";
    /**
     * Used both as the id_name of notifications built from a plain message and as the local
     * broadcast action sent by InternalBroadcastManagerImpl.broadcastDailyPush.
     */
    public static final String DAILYPUSH = "daily_push";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                LogUtils.d("GCMIntentService", "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                LogUtils.d("GCMIntentService", "Deleted messages on server: " + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // The manager and all its collaborators are built anew for each message, so this
                // service keeps no state between intents.
                PushManager manager = new PushManager(new AbstractSharedPreferenceImpl.Builder(this), new WifiManagerImpl(this),new AlarmManagerImpl(this),new InternalBroadcastManagerImpl(this),new PushViewImpl(this));
                String json = intent.getExtras().getString("notification");
                // With no "notification" extra nothing is shown, even if a "message" extra is
                // present. The plain-message fallback below only runs when this JSON is present
                // but parses to null.
                if(json != null) {
                    List<NotificationConfig> notifs = new POJOGenerator().notificationConfigCreator(json);
                    if(notifs != null) {
                        manager.generatePushfromEvent(notifs);
                    } else if(extras.get(GCM_CONTENT)!=null&&!extras.get(GCM_CONTENT).equals("")){
                        String notif_message = extras.get(GCM_CONTENT).toString();
                        Notification.Builder builder = new Notification.Builder(notif_message);

                        if(extras.get(DEEPLINK)!=null&&!extras.get(DEEPLINK).equals("")) {
                            builder.setDeepLink(extras.get(DEEPLINK).toString());
                        }

                        if(extras.get(BIG_PICTURE)!=null&&!extras.get(BIG_PICTURE).equals("")) {
                            builder.setbigPicture(extras.get(BIG_PICTURE).toString());
                        }

                        NotificationSetting setting = new NotificationSetting();
                        setting.notification = builder.build();
                        // Every plain-message push shares this id_name. When it is shown through
                        // PushViewImpl, whose notification id is id_name.hashCode(), each new one
                        // replaces the previous one in the tray.
                        setting.id_name = DAILYPUSH;

                        NotificationConfig config = new NotificationConfig(NotificationType.ADD,setting);
                        List<NotificationConfig> configs = new ArrayList<>();
                        configs.add(config);

                        manager.generatePushfromEvent(configs);
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        MyGCMBroadcastReceiver.completeWakefulIntent(intent);
    }
}
