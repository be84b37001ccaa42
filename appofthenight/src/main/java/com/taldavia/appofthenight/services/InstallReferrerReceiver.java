package com.taldavia.appofthenight.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;

/**
 * The store's INSTALL_REFERRER broadcast: the offer id it carries (taldavia_offer_id or offer_id) is
 * stored for the next splash screen, and the broadcast is handed on inside the app, where the open
 * splash, home and tutorial screens listen for it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int offerId = AndroidTools.getInstallReferrer(intent);
        if (offerId > 0)
            new GeneralPreferences(context).setInstallReferrer(offerId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent).setComponent(null));
    }
}
