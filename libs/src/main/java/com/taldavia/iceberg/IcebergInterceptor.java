/*
 * Adds store-and-retry to OkHttp calls tagged with a non-empty Iceberg header; untagged requests
 * pass straight through. Tagged requests are sent with the header stripped. When the call throws
 * an IOException or returns a non-2xx response, the stripped request is saved through
 * IcebergDbHelper. A one-off GcmNetworkManager task then lets IcebergTaskService replay it once a
 * network connection is available.
 */
package com.taldavia.iceberg;

import android.content.Context;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * Implementation of okhttp3 Interceptor interface
 * adding fail-over for ill-fated request.
 *
 */

public class IcebergInterceptor implements Interceptor {

    public static final String ICEBERG_HEADER = "Iceberg";
    /**
     * The scheduled task's tag is the same string as the header name.
     */
    protected static final String ICEBERG_TAG = ICEBERG_HEADER;

    protected final Context context;
    private final IcebergDbHelper dbHelper;

    public IcebergInterceptor(Context context) {
        this.context = context;
        this.dbHelper = new IcebergDbHelper(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        boolean needsFailover = checkIsIcebergRequest(chain.request());
        if(!needsFailover)
            return chain.proceed(chain.request());

        Response response = null;
        try {
            Request request = chain.request();
            IcebergRequest requestDB;
            // The marker header is removed before sending, so the server never sees it and the
            // stored copy carries no marker.
            Request newRequest = request.newBuilder()
                    .removeHeader(ICEBERG_HEADER)
                    .build();

            try {
                response = chain.proceed(newRequest);
            }catch (IOException e){
                response = null;
                e.printStackTrace();
                throw e;
            }finally {
                // failed requests are stored and retried later by the task service
                if (response == null || !response.isSuccessful()){
                    requestDB = new IcebergRequest().fromRequest(newRequest);
                    dbHelper.insert(requestDB);
                    notifyIcebergTaskService();
                }
            }
            return response;

        } catch (IOException e){
            throw e;
        } catch (Exception e){
            if (response == null)
                response = chain.proceed(chain.request().newBuilder().removeHeader(ICEBERG_HEADER).build());
        }

        return response;
    }

    private boolean checkIsIcebergRequest(Request request){
        String isIceberg = request.header(ICEBERG_HEADER);
        return  ( isIceberg != null && !isIceberg.isEmpty());
    }

    protected void notifyIcebergTaskService() {

        OneoffTask oneoffTask = new OneoffTask.Builder()
                // Required: Set which GcmTaskService implementation to use, i.e. which
                // service will actually schedule and execute the task.
                .setService(IcebergTaskService.class)
                .setTag(ICEBERG_TAG)
                .setExecutionWindow(0L, 600L)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
        .build();

        GcmNetworkManager.getInstance(context).schedule(oneoffTask);
    }

    @Override
    protected void finalize() throws Throwable {
        dbHelper.close();
        super.finalize();
    }
}
