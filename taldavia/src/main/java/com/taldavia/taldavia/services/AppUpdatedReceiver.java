/*
 * Registers again with GCM when the updated package's data string contains this app's id or the
 * other listed package name. Updates to any other package are ignored.
 */
package com.taldavia.taldavia.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldavia.taldavia.BuildConfig;
import com.taldavia.taldavia.tools.GCMTools;

public class AppUpdatedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getDataString().contains("com.taldavia.taldaviaCA2015") ||
                intent.getDataString().contains(BuildConfig.APPLICATION_ID)) {
            GCMTools.registerGCM(context);
		}
	}
}
