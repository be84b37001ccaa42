package com.taldavia.iceberg;

import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Replays the requests that IcebergInterceptor stored, with the client handed in by
 * setOkHttpClient. A request that succeeds is deleted; one that fails is kept, its retry count
 * raised, and the task asks to be run again. The app's manifest declares it with the
 * com.google.android.gms.gcm.ACTION_TASK_READY action.
 */
public class IcebergTaskService extends GcmTaskService {

    private static OkHttpClient okHttpClient;

    public static void setOkHttpClient(@NonNull OkHttpClient client) {
        okHttpClient = client;
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        if (okHttpClient == null)
            return GcmNetworkManager.RESULT_RESCHEDULE;
        int result = GcmNetworkManager.RESULT_SUCCESS;
        IcebergDbHelper dbHelper = new IcebergDbHelper(this);
        try {
            for (IcebergRequest request : dbHelper.getPendingRequests()) {
                try {
                    Response response = okHttpClient.newCall(request.toRequest()).execute();
                    response.close();
                    if (response.isSuccessful()) {
                        dbHelper.delete(request);
                        continue;
                    }
                } catch (IOException e) {
                    Timber.d("Iceberg replay of %s failed: %s", request.url, e.getMessage());
                }
                request.retry++;
                dbHelper.update(request);
                result = GcmNetworkManager.RESULT_RESCHEDULE;
            }
        } finally {
            dbHelper.close();
        }
        return result;
    }
}
