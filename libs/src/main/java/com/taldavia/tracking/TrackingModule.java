/*
 * Owns the singleton holding the Google Analytics instance, the map from tracker ids to Analytics
 * tracking ids, and an Iceberg interceptor. The full constructor registers that interceptor with
 * NetworkModule and hands NetworkModule's client to IcebergTaskService, so NetworkModule must
 * already be set up. The no-argument init creates an empty module that addAnalytics and
 * addIcebergClient fill in afterwards. GoogleAnalyticsTools reads analytics and analyticsMaps
 * through getInstance().
 */
package com.taldavia.tracking;

import android.app.Application;
import android.support.annotation.NonNull;

import com.taldavia.iceberg.IcebergInterceptor;
import com.taldavia.iceberg.IcebergTaskService;
import com.taldavia.network.NetworkModule;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class TrackingModule implements com.taldavia.core.Module {
    /**
     * Replaced by each init call and null until the first one.
     */
    private static TrackingModule mInstance;
    public static TrackingModule getInstance() {
        return mInstance;
    }

    public static final String NOTIFICATION_FILTER_BROADCAST = "NotificationFromEvent";
    public static final String NOTIFICATION_NAME = "NotificationName";

    /**
     * Keys into analyticsMaps; screen views use both trackers, events and timings only
     * DEAMON_TRACKING.
     */
    public static final int APP_TRACKER = 0;
    public static final int DEAMON_TRACKING = 1;

    //region GoogleAnalytics
    GoogleAnalytics analytics;
    public Map<Integer, String> analyticsMaps;
    //endregion

    //region Iceberg SDK
    IcebergInterceptor iceberg;
    //endregion

    private TrackingModule(@NonNull Application app, @NonNull Map<Integer, String> analytics) {
        // Must be set before the interceptor is registered, because that step fetches it through
        // getInstance().
        mInstance = this;
        this.analyticsMaps = analytics;

        //Iceberg
        iceberg = new IcebergInterceptor(app);

        //GoogleAnalytics
        this.analytics = GoogleAnalytics.getInstance(app);

        // Add Interceptor in network module
        NetworkModule.getInstance().addOkHttpClientInterceptor(getInstance().getIcebergInterceptor());
        IcebergTaskService.setOkHttpClient(NetworkModule.getClient());
    }

    private TrackingModule() {
    }

    public static TrackingModule init(@NonNull Application app, @NonNull Map<Integer, String> analytics){
        return mInstance = new TrackingModule(app, analytics);
    }

    public static TrackingModule init(){return  mInstance = new TrackingModule();}

    public TrackingModule addAnalytics(@NonNull Application application, @NonNull Map<Integer, String> analytics){

        // Replaces the map but not trackers already cached in GoogleAnalyticsTools, so ids created
        // earlier keep their old tracking id.
        this.analyticsMaps = analytics;

        //GoogleAnalytics
        this.analytics = GoogleAnalytics.getInstance(application);

        return this;
    }

    @Deprecated
    public TrackingModule addIcebergClient(@NonNull Application application){
        this.iceberg = new IcebergInterceptor(application);
        return this;
    }

    @Deprecated
    public OkHttpClient getIcebergClient() {
        return getIcebergClient(new OkHttpClient());
    }

    @Deprecated
    public OkHttpClient getIcebergClient(OkHttpClient client) {
        IcebergTaskService.setOkHttpClient(client);
        // Returns a new client with the Iceberg interceptor added, while IcebergTaskService keeps
        // the client passed in, which lacks it.
        return client.newBuilder()
                .addInterceptor(iceberg)
                .build();
    }

    public Interceptor getIcebergInterceptor(){
        return this.iceberg;
    }
}
