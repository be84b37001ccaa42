// Stand-in for Google Play services' GcmTaskService (not served by any registry): a service whose onRunTask GcmNetworkManager calls.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    /** Returns GcmNetworkManager.RESULT_SUCCESS, RESULT_RESCHEDULE or RESULT_FAILURE. */
    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Lets GcmNetworkManager give the service its context, as the system does when it creates a service. */
    final void attach(Context base) {
        attachBaseContext(base);
    }
}
