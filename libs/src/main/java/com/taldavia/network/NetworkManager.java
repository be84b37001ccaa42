/*
 * Static network helpers that run each request off the UI thread through Bolts
 * Task.callInBackground. All requests go through the OkHttpClient held by NetworkModule, which
 * exists only after NetworkModule.init has been called. getGoogleAdId fetches the advertising ID,
 * launchGcmRegistration posts the push registration and reports back through NetworkCallback, get
 * and post hand back raw Responses, and notificationRead marks a push notification as opened.
 */
package com.taldavia.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import bolts.Task;

import com.taldavia.core.R;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.LocaleTools;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NetworkManager {

    public final static String LANGUE = "lang";
    public final static String APP_VERSION_V2 = "app_version";
    public final static String APP_ID = "app_id";
    public final static String REGISTRATION_ID = "registration_id";
    public final static String GOOGLE_AD_ID = "google_ad_id";

    /**
     * Turns any object handed to post into its JSON request body.
     */
    private final static Gson gson = new Gson();
    /**
     * The content type used for every JSON body this class sends.
     */
    private final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private NetworkManager() {}

    /**
     * Resolves to null when Play Services is missing or needs repair; in that case an error dialog
     * is posted to the UI thread, because this callable runs on a background thread. Any other
     * exception thrown by getAdvertisingIdInfo, such as an IOException, faults the returned Task.
     */
    public static Task<AdvertisingIdClient.Info> getGoogleAdId(@NonNull final Activity act){
        return Task.callInBackground (new Callable<AdvertisingIdClient.Info> () {
            @Override
            public AdvertisingIdClient.Info call() throws Exception {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(act);
                } catch (GooglePlayServicesNotAvailableException ex) {
                    act.runOnUiThread (new Runnable () {
                        @Override
                        public void run() {
                            // The status is queried again on the UI thread to choose the dialog;
                            // getErrorDialog returns null when no dialog fits that status, so the
                            // show call is guarded.
                            int resultCode = GoogleApiAvailability.getInstance ().isGooglePlayServicesAvailable (act);
                            Dialog dialog = GoogleApiAvailability.getInstance ().getErrorDialog (act, resultCode, 1);
                            if (dialog != null)
                                dialog.show ();
                        }
                    });

                } catch (GooglePlayServicesRepairableException ex) {
                    act.runOnUiThread (new Runnable () {
                        @Override
                        public void run() {
                            int resultCode = GoogleApiAvailability.getInstance ().isGooglePlayServicesAvailable (act);
                            Dialog dialog = GoogleApiAvailability.getInstance ().getErrorDialog (act, resultCode, 1);
                            if (dialog != null)
                                dialog.show ();
                        }
                    });
                }

                return adInfo;
            }
        });
    }


    /**
     * Fire-and-forget: the Task is not returned, so the caller learns the outcome only through the
     * callback, which runs on the background thread. Only JSON, IllegalAccessException and IO
     * failures lead to onError.
     */
    public static void launchGcmRegistration(@NonNull final Context mContext, @NonNull final String registrationID, @NonNull final NetworkCallback<JSONObject> callback){
        Task.callInBackground (new Callable<Void> () {
            @Override
            public Void call() throws Exception {

                JSONObject json = new JSONObject();
                try {
                    json.put (REGISTRATION_ID, registrationID);
                    json.put (GOOGLE_AD_ID, new GeneralPreferences (mContext).getGoogleAdId ());
                    json.put (APP_ID, mContext.getPackageName ());
                    json.put (APP_VERSION_V2, AndroidTools.getAppVersionName(mContext));
                    json.put (LANGUE, LocaleTools.getTaldaviaCountryCode(mContext));
                    RequestBody body = RequestBody.create (JSON_MEDIA_TYPE, json.toString ());

                    // The endpoint comes from a string resource in the core module.
                    Request request = new Request.Builder ()
                            .url(mContext.getString(R.string.push_registration_url))
                            .post(body)
                            .build();

                    // Without an initialised client nothing is sent; the exception is caught below
                    // and turned into onError.
                    if (NetworkModule.getInstance ().client == null) throw new IllegalAccessException ("Client not initialised, you need to call NetworkManager.init(Application) before");

                    Response response = NetworkModule.getInstance ().client.newCall (request).execute ();
                    // A non-2xx reply closes the response and is reported as an IOException, which
                    // ends in onError.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    // The reply body must be a JSON object; if parsing fails, the JSONException
                    // goes to onError.
                    callback.onSuccess (new JSONObject (response.body ().string ()));
                } catch (JSONException e1) {
                    e1.printStackTrace ();
                    callback.onError ();
                } catch (IllegalAccessException ex){
                    ex.printStackTrace ();
                    callback.onError ();
                } catch (IOException e) {
                    e.printStackTrace ();
                    callback.onError ();
                }

                return null;
            }
        });
    }

    /**
     * Resolves to null if no client has been initialised. A non-2xx status is still a successful
     * Task; only a transport failure faults it. The caller owns the Response and must close it.
     */
    public static Task<Response> get(@NonNull final String url){
        return Task.callInBackground (new Callable<Response> () {
            @Override
            public Response call() throws Exception {
                Request request = new Request.Builder ()
                        .url (url)
                        .build ();

                if (NetworkModule.getInstance ().client != null)
                    return NetworkModule.getInstance ().client.newCall (request).execute ();
                else
                    return null;
            }
        });
    }

    /**
     * Serialises data with Gson and posts it as JSON. Unlike get, there is no client check, so
     * with no client the Task faults instead of yielding null.
     */
    public static <T> Task<Response> post(final String url, @NonNull final T data){
        return Task.callInBackground (new Callable<Response> () {
            @Override
            public Response call() throws Exception {
                RequestBody body = RequestBody.create (JSON_MEDIA_TYPE, gson.toJson (data));

                Request request = new Request.Builder ()
                        .url(url)
                        .post(body)
                        .build();

                return NetworkModule.getInstance ().client.newCall (request).execute ();
            }
        });
    }

    /**
     * Reads onesignal_app_id from the manifest metadata and sends a PUT of {"app_id", "opened":
     * true} to url + notificationId, so url must end with its separator: ".../notifications/" plus
     * "abc" gives ".../notifications/abc". The outcome is only logged; if the metadata or the ID
     * is missing, nothing is sent.
     */
    public static void notificationRead(@NonNull final String url, @NonNull final Context context, @NonNull final String notificationId) {
        Task.callInBackground (new Callable<Void> () {
            @Override
            public Void call() throws Exception {
                Bundle bundle = context.getPackageManager ().getApplicationInfo (context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (bundle != null) {
                    String oneSignalId = bundle.getString ("onesignal_app_id");

                    Timber.tag ("ONE_SIGNAL_ID").d ("The one signal id : " + oneSignalId);
                    Timber.tag ("ONE_SIGNAL_ID").d ("Link = " + url + notificationId);

                    if (oneSignalId != null) {
                        JSONObject json = new JSONObject();
                        json.put ("app_id", oneSignalId);
                        json.put ("opened", true);
                        Request request = new Request.Builder ()
                                .url(url + notificationId)
                                .header("Iceberg" , String.valueOf (3))
                                .put (RequestBody.create (JSON_MEDIA_TYPE, json.toString ()))
                                .build ();

                        if (NetworkModule.getInstance ().client != null) {
                            // getClient returns the same instance that was null-checked on the
                            // line above.
                            Response response = NetworkModule.getClient ().newCall (request).execute ();
                            // Reading the body consumes it; the status is logged afterwards, with
                            // the same message for both outcomes.
                            Timber.tag("ONE_SIGNAL_ID").d(response.body ().string ());
                            if (response.isSuccessful ())
                                Timber.tag ("ONE_SIGNAL_ID").d ("isSuccessful is : " + response.isSuccessful () + " || Code : " + response.code ());
                            else
                                Timber.tag ("ONE_SIGNAL_ID").d ("isSuccessful is : " + response.isSuccessful () + " || Code : " + response.code ());
                        }
                    } else
                        Timber.tag ("ONE_SIGNAL_ID").d ("The oneSignalId is null /!\\");
                }
                return null;
            }
        });
    }

    /**
     * onSuccess receives the parsed result; onError carries no detail about the failure.
     */
    public interface NetworkCallback<T> {
        void onSuccess(T t);
        void onError();
    }

}
