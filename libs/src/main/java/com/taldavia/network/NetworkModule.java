package com.taldavia.network;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.LocaleTools;
import com.taldavia.core.tools.LogUtils;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Singleton created by init(Application). Until then, getInstance() and getClient() return null.
 */
public class NetworkModule implements com.taldavia.core.Module {

    /**
     * This map is read on every request, so entries added after init apply to later calls.
     */
    public Map<String, String> headers = new ConcurrentHashMap<> (); // A Map which contains all the header value
    OkHttpClient client;
    private static NetworkModule mInstance;
    final GeneralPreferences generalPreferences;

    /* Constructor */
    private NetworkModule(@NonNull Application application) {
        this.generalPreferences = new GeneralPreferences (application);
        // The client must exist before initPicasso, which hands it to the image downloader.
        this.client = initOkHttpClient (application);
        initPicasso(application, this.client);
    }

    /**
     * Return the OkHttpClient used by Taldavia, it contains all the header to retrieve from the
     * global webservices.
     * THIS IS IMPORTANT TO GET THIS FROM THIS METHOD
     */
    public static OkHttpClient getClient(){
        return getInstance ().client;
    }

    /**
     * okHttpClient is ignored; the module always builds its own client.
     */
    @Deprecated
    public static void init (@NonNull Application app, @Nullable OkHttpClient okHttpClient){
        init (app);
    }

    /**
     * Add interceptor to current the current network interceptor in use
     * @param interceptor : The interceptor you want to add
     */
    public void addOkHttpClientInterceptor(Interceptor interceptor){
        // The client is replaced, not changed in place. Picasso keeps the client it was built
        // with, so it does not see this interceptor.
        client = client.newBuilder().addInterceptor (interceptor).build();
    }


    /**
     * Add interceptor to current the current network interceptor in use
     * @param interceptor : The interceptor you want to add
     */
    public void addOkHttpClientNetworkInterceptor(Interceptor interceptor){
        client = client.newBuilder().addNetworkInterceptor (interceptor).build();
    }

    /**
     * This method will enable the network call in the application.
     * It creates the OkHttpClient sending the Taldavia headers and sets up the Picasso singleton.
     * @param app : The application
     */
    public static void init(@NonNull Application app){
        // Each call replaces the instance and client, but only the first Picasso singleton is
        // kept.
        mInstance = new NetworkModule (app);
    }

    public static NetworkModule getInstance() {
        return mInstance;
    }



    @NonNull
    private OkHttpClient initOkHttpClient(@NonNull final Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder ();

        return builder.addInterceptor (new Interceptor () {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The ad id and country are read again on each request, so later preference
                // changes are picked up without rebuilding the client.
                Request.Builder request = chain.request ()
                        .newBuilder ()
                        .addHeader ("Taldavia-Country", LocaleTools.getTaldaviaCountryCode(context))
                        .addHeader ("Taldavia-GoogleAdID", generalPreferences.getGoogleAdId ())
                        .addHeader ("Taldavia-AppVersion", String.valueOf (AndroidTools.getAppVersion (context)))
                        .addHeader ("Taldavia-Referral", AndroidTools.getPackageId (context));
                for (Map.Entry<String, String> header : headers.entrySet ())
                    request.addHeader (header.getKey (), header.getValue ());
                return chain.proceed (request.build ());
            }
        }).build ();
    }

    protected void initPicasso(@NonNull Context context, @NonNull OkHttpClient client){
        client = client.newBuilder ().addInterceptor (new Interceptor () {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request()
                        .newBuilder()
                        .addHeader("Connection", "close")
                        .build();
                return chain.proceed(request);
            }
        }).build ();
        Picasso picasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(client))
                .build();
        // Picasso allows only one singleton. A repeated init logs the IllegalStateException and
        // keeps the first instance.
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException ex){
            LogUtils.d ("PicassoSingleton", ex.getMessage ());
        }
    }

}
