package com.taldavia.nativeo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives android.intent.action.PACKAGE_ADDED (declared in the host app's manifest with the
 * "package" data scheme) and hands the installed package name to {@link InstallChecker}, which
 * attributes an install that follows a click on an SDK ad.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Updates carry EXTRA_REPLACING and are not installs. The data is "package:<name>".
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            InstallChecker.newInstance(context).check(intent.getData().getSchemeSpecificPart());
        }
    }
}
