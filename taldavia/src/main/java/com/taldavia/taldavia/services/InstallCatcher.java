/*
 * Reacts to package-added broadcasts, skipping those for updates of an existing app. It passes the
 * raw data string to AppDownloadedService, which does the offer lookup and preference writes on
 * its worker thread.
 */
package com.taldavia.taldavia.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallCatcher extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctxt, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)
            && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            Intent launchService = new Intent(ctxt, AppDownloadedService.class);
            launchService.putExtra("package", intent.getDataString());
            ctxt.startService(launchService);
        }
	}

}
