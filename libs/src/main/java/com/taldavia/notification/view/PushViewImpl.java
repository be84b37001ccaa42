/*
 * Turns a Notification into a system notification. generateNotification resolves a resource-backed
 * message and reads the user's push setting, then hands the resulting canDisplay flag to the
 * PushPresenterImpl created with this view. displayNotification wakes the screen briefly and
 * builds the notification with title, icons and style. It then applies the vibration preference,
 * attaches open and dismiss broadcasts and posts the notification under id_name.hashCode().
 */
package com.taldavia.notification.view;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.taldavia.core.models.notifications.Notification;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.notification.NotificationModule;
import com.taldavia.notification.presenter.PushPresenter;
import com.taldavia.notification.presenter.PushPresenterImpl;
import com.taldavia.notification.services.GCMIntentService;
import com.taldavia.notification.services.NotificationDismissedReceiver;
import com.taldavia.notification.services.NotificationOpenedReceiver;
import com.squareup.picasso.Picasso;

/**
 * This class in the View of the Push system, it uses {@link PushPresenter} to know
 * if a {@link Notification} should be displayed or not.
 * this view displays the Push {@link Notification} by using a {@link NotificationManager}
 * <p>
 * if you don't want to use this implementation create a new one that implements {@link PushView}
 * and make your modifications.
 */
public class PushViewImpl implements PushView {
    private Context mContext;
    private PushPresenter presenter;

    public PushViewImpl(Context context) {
        this.mContext = context;
        presenter = new PushPresenterImpl(this);
    }

    @Override
    public void generateNotification(String id_name, Notification notification) {
        // Both parts must be true. The && skips the preference read when the resource lookup
        // fails, and an unresolved resource suppresses display even with pushes enabled.
        boolean canDisplay = getMessageFromRessource(notification) && new GeneralPreferences(mContext).isPushNotificationsEnabled();
        presenter.generateNotification(id_name, notification, canDisplay);
    }

    /**
     * When isFromRessources is true, the message holds a string resource name, which is replaced
     * by its text. getIdentifier returns 0 for an unknown name, so getString throws, the message
     * is left unchanged and the method returns false. Ordinary messages return true.
     */
    private boolean getMessageFromRessource(Notification notification) {

        if (notification.isFromRessources()) {

            boolean hasFailed = false;

            try {
                // Get Ressource
                notification.setMessage(mContext.getString(mContext.getResources().getIdentifier(notification.getMessage(), "string", mContext.getPackageName())));
            } catch (Exception e) {
                hasFailed = true;
            }

            return !hasFailed;
        }

        return true;
    }

    @Override
    public void displayNotification(String id_name, Notification notification) {
        // The same id_name always yields the same id, so a later notification with that id_name
        // replaces the earlier one, and NotificationOpenedReceiver cancels by this id.
        int mId = id_name.hashCode();

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyLock");
        // The timed acquire releases the lock by itself after 3500 ms, so no release call is
        // needed.
        wl.acquire(3500);

        NotificationCompat.Builder mBuilder = initNotification(notification);

        setVibrationPolicy(mBuilder);

        setOpenIntent(id_name, notification, mBuilder);
        setDismissIntent(id_name, notification, mBuilder);

        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(mId, mBuilder.build());

    }

    private NotificationCompat.Builder initNotification(Notification notification) {
        int icon = NotificationModule.getInstance().getResIcStatOneSignalDefault();
        String title = NotificationModule.getInstance().getAppName();

        Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), NotificationModule.getInstance().getResIcLauncher());
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setContentTitle(title)
                .setContentText(notification.getMessage())
                .setSmallIcon(icon)
                .setLargeIcon(largeIcon);

        // Picasso's get() loads the image synchronously. If it fails or returns null, no style is
        // set at all, so the notification shows only the plain content text rather than a
        // BigTextStyle.
        if (notification.getBigPicture() != null) {
            Bitmap image = null;
            try {
                image = Picasso.with(mContext).load(notification.getBigPicture()).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (image != null) {
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(image)
                        .setSummaryText(notification.getMessage()));
            }
        } else {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getMessage()));
        }

        mBuilder.setTicker(notification.getMessage())
                .setColor(NotificationModule.getInstance().getColorPrimary());


        return mBuilder;
    }

    private void setVibrationPolicy(NotificationCompat.Builder mBuilder) {
        if (new GeneralPreferences(mContext).isPushNotificationsVibrationsEnabled()) {
            mBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);
        } else {
            mBuilder.setDefaults(android.app.Notification.DEFAULT_LIGHTS | android.app.Notification.DEFAULT_SOUND);
            // A one-element pattern of zero gives no vibration, while lights and sound still use
            // the defaults.
            mBuilder.setVibrate(new long[]{0});
        }
    }

    private void setOpenIntent(String id_name, Notification notification, NotificationCompat.Builder mBuilder) {
        // The request code is the notification id, so each notification's open PendingIntent
        // keeps its own extras.
        Intent openIntent =
                new Intent(mContext, NotificationOpenedReceiver.class);
        openIntent.setAction(PushView.INTENT_ACTION_OPEN);
        openIntent.putExtra("message", notification.getMessage());
        // These literal keys match PushView.ID_NAME, UUID and SERVICE_ID, which
        // NotificationOpenedReceiver reads.
        openIntent.putExtra("id_name", id_name);
        openIntent.putExtra("uuid", notification.getUuid());
        openIntent.putExtra("service_id", notification.getServiceId());

        // The deeplink is added only when present; otherwise NotificationOpenedReceiver sees null
        // and opens the launch activity instead.
        if (notification.getDeeplink() != null)
            openIntent.putExtra(GCMIntentService.DEEPLINK, notification.getDeeplink());

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // reposting the same id_name refreshes the message, uuid, service id and deeplink.
        PendingIntent openPendingIntent =
                PendingIntent.getBroadcast(mContext, id_name.hashCode(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(openPendingIntent);
    }

    private void setDismissIntent(String id_name, Notification notification, NotificationCompat.Builder mBuilder) {
        Intent dismissIntent =
                new Intent(mContext, NotificationDismissedReceiver.class);
        dismissIntent.setAction(PushView.INTENT_ACTION_DISMISS);
        dismissIntent.putExtra("message", notification.getMessage());
        dismissIntent.putExtra("id_name", id_name);
        dismissIntent.putExtra("uuid", notification.getUuid());

        // This uses the same request code as the open intent, but the different action and target
        // receiver keep the two PendingIntents distinct.
        PendingIntent dismissPendingIntent =
                PendingIntent.getBroadcast(mContext, id_name.hashCode(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setDeleteIntent(dismissPendingIntent);
    }
}
