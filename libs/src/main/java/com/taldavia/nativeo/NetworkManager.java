package com.taldavia.nativeo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.taldavia.iceberg.IcebergInterceptor;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;

/**
 * Sends the SDK's HTTP calls with OkHttp: configuration and offer requests go to the base URL,
 * events and user data to the tracking URL, each posting a Gson-encoded JSON body from a Bolts
 * background task. Most calls carry the bearer token held in token; on a 401 the authenticators
 * fetch a fresh configuration, store it, swap the token and replay the request. Only the
 * configuration call authenticates with appId and apiKey and has no authenticator, which keeps
 * token renewal from looping on itself. Offer calls add a per-request authenticator that also
 * reloads promos before retrying.
 */
final class NetworkManager {

    /**
     * The adapter registered for NativeAd handles ad objects inside request bodies, such as the
     * promos list set on the post body.
     */
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(NativeAd.class, new AbstractNativeAdTypeAdapter()).create();
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient okHttpClient;
    private final Context context;
    private final String apiKey;
    private final String appId;
    /**
     * Not final: updateToken replaces it after renewal, and each request reads it when built, so
     * requests built afterwards carry the new value.
     */
    private String token;

    NetworkManager(Context context, String appId, String apiKey, String token, boolean devMode) {
        this.context = context;
        this.token = token;
        // OkHttp consults the authenticator on 401 responses. Here it renews the token and retries
        // every request made with this client but the configuration request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new IcebergInterceptor(context))
                .authenticator(new NativeoGeneralAuthenticator(context));

        // In dev mode, Stetho setup errors are swallowed, but its network interceptor is still
        // added so traffic can be inspected.
        if (devMode) {
            try {
                Stetho.initialize(
                        Stetho.newInitializerBuilder(context)
                                .enableDumpapp(Stetho.defaultDumperPluginsProvider(context))
                                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(context))
                                .build());
            } catch (Exception ignored) {
                //NOOP
            }
            builder.addNetworkInterceptor(new StethoInterceptor());
        }

        // This is the base client; other calls derive copies with newBuilder, which share its
        // interceptors but swap the authenticator.
        this.okHttpClient = builder.build();

        this.appId = appId;
        this.apiKey = apiKey;
    }

    private String getBaseUrl() {
        return BuildConfig.ATN_BASE_URL;
    }

    private String getTrackingUrl() {
        return BuildConfig.ATN_TRACKING_URL;
    }

    /**
     * Uses Basic credentials built from appId and apiKey instead of the bearer token, because this
     * call is the one that yields a token.
     */
    Task<Configuration> getConfiguration(final TaldaviaPostBody postBody) {
        return Task.callInBackground(new Callable<Configuration>() {
            @Override
            public Configuration call() throws Exception {
                RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(postBody));
                String credential = Credentials.basic(appId, apiKey);
                Request.Builder requestBuilder = new Request.Builder()
                        .url(getBaseUrl() + "configuration")
                        .post(requestBody)
                        .header("Authorization", credential)
                        .header("Taldavia-Network-AppId", appId);
                // Authenticator.NONE makes a 401 here end as an IOException instead of calling
                // renewToken, which itself calls getConfiguration and would otherwise recurse.
                return request(Configuration.class, requestBuilder.build(), okHttpClient.newBuilder().authenticator(Authenticator.NONE).build());
            }
        });
    }

    /**
     * token is read at build time, so a request rebuilt after renewal gets the new bearer value.
     */
    private Request.Builder buildOfferRequest(TaldaviaPostBody postBody) {
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(postBody));
        return new Request.Builder()
                .url(getBaseUrl() + "offer")
                .post(requestBody)
                .header("Taldavia-Network-AppId", appId)
                .header("Authorization", "Bearer " + token);
    }

    @VisibleForTesting
    Request getOfferRequest(TaldaviaPostBody postBody) {
        return getOfferRequest(postBody, null, null);
    }

    @VisibleForTesting
    Request getOfferRequest(TaldaviaPostBody postBody, String offerId, String inventory) {
        Request.Builder requestBuilder = buildOfferRequest(postBody);
        if (offerId != null && inventory != null) {
            requestBuilder.addHeader("X-Capture-OfferID", offerId);
            requestBuilder.addHeader("X-Capture-Inventory", inventory);
        }
        return requestBuilder.build();
    }

    /**
     * A new client is built per offer call so that its authenticator can hold this call's post
     * body for the retry.
     */
    private OkHttpClient httpClientForOfferRequest(TaldaviaPostBody taldaviaPostBody) {
        return okHttpClient.newBuilder()
                .authenticator(new NativeoAuthenticator(context, taldaviaPostBody))
                .build();
    }

    Task<Offer> getOffer(final TaldaviaPostBody taldaviaPostBody, final String offerId
            , final String inventory) {
        final OkHttpClient okHttpClient = httpClientForOfferRequest(taldaviaPostBody);
        final Capture<Response> responseCapture = new Capture<>();
        return Task.callInBackground(new Callable<Offer>() {
            @Override
            public Offer call() throws Exception {
                Offer offer = request(Offer.class, getOfferRequest(taldaviaPostBody, offerId, inventory), okHttpClient, responseCapture);
                // Seeds currentTime from validityTime before the offer is returned.
                offer.currentTime = offer.validityTime;
                return offer;
            }
        });
    }

    Task<Void> postEvent(Event event) {
        // The event's eventName picks the endpoint path, and the whole event is sent as the body.
        return postEvent(event.eventName, gson.toJson(event));
    }

    Task<Void> postEvent(final String eventName, final String json) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
                Request.Builder requestBuilder = new Request.Builder()
                        .url(getTrackingUrl() + "events/" + eventName)
                        .post(requestBody)
                        .header("Taldavia-Network-AppId", appId)
                        .header("Authorization", "Bearer " + token)
                        .header("Iceberg", "3");
                return request(Void.class, requestBuilder.build());
            }
        });
    }

    @VisibleForTesting
    <T> T request(@NonNull Type classOfT, @NonNull Request request) throws
            IOException, IllegalAccessException {
        return request(classOfT, request, okHttpClient);
    }

    private <T> T request(@NonNull Type classOfT, @NonNull Request request, OkHttpClient client) throws
            IOException, IllegalAccessException {
        return request(classOfT, request, client, null);
    }

    /**
     * Stores the response in responseCapture before the status check, so a caller sees failed
     * responses too. A status outside 2xx closes the response and throws an IOException carrying
     * the response description; a success hands the body to parse, which closes it.
     */
    private <T> T request(@NonNull Type classOfT, @NonNull Request request, OkHttpClient client, Capture<Response> responseCapture) throws
            IOException, IllegalAccessException {
        Response response = client.newCall(request).execute();
        if (responseCapture != null) {
            responseCapture.set(response);
        }
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException(response.toString());
        }
        return parse(classOfT, response);
    }

    private <T> T parse(@NonNull Type typeOfT, Response response) {
        ResponseBody responseBody = response.body();
        try {
            // Gson reads straight from the body stream, and the finally block closes the body
            // whether parsing succeeds or throws.
            return gson.fromJson(responseBody.charStream(), typeOfT);
        } finally {
            responseBody.close();
        }
    }

    /**
     * Posts the user data to the tracking URL's user endpoint and parses the response body as a
     * String.
     */
    Task<String> sendUserData(final UserData userData) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(userData));
                Request.Builder requestBuilder = new Request.Builder()
                        .url(getTrackingUrl() + "user")
                        .post(requestBody)
                        .header("Authorization", "Bearer " + token)
                        .header("Taldavia-Network-AppId", appId);
                return request(String.class, requestBuilder.build());
            }
        });
    }

    void updateToken(String token) {
        this.token = token;
    }

    /**
     * As an inner class it reads and replaces the outer token. Registered on the base client, it
     * answers a 401 by renewing the token and replaying the failed request with the new bearer
     * header.
     */
    class NativeoGeneralAuthenticator implements Authenticator {

        final Context context;

        NativeoGeneralAuthenticator(Context context) {
            this.context = context;
        }

        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            Request newRequest = null;
            try {
                NativeoPreference preference = new NativeoPreference(context);
                renewToken(preference);
                newRequest = response.request().newBuilder()
                        .header("Authorization", "Bearer " + token)
                        .build();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If renewal is interrupted, null is returned, which tells OkHttp to give up and hand
            // back the 401 response.
            return newRequest;
        }

        /**
         * Blocks the calling OkHttp thread until a fresh post body and configuration arrive. It
         * saves the configuration before adopting its token because the subclass reads the stored
         * configuration straight afterwards.
         */
        void renewToken(final NativeoPreference preference) throws InterruptedException {
            Task<Configuration> task = new UserDataRetriever(context).fetchPostBody()
                    .onSuccessTask(new Continuation<TaldaviaPostBody, Task<Configuration>>() {
                        @Override
                        public Task<Configuration> then(Task<TaldaviaPostBody> task) throws Exception {
                            return getConfiguration(task.getResult());
                        }
                    });
            task.waitForCompletion();
            preference.setConfiguration(task.getResult());
            updateToken(task.getResult().token);
        }
    }

    /**
     * Used only for offer requests. Besides renewing the token, it reloads promo ads for the
     * placement and builds a new offer request from the updated post body instead of replaying the
     * old body.
     */
    final class NativeoAuthenticator extends NativeoGeneralAuthenticator {

        private final TaldaviaPostBody taldaviaPostBody;

        NativeoAuthenticator(Context context, TaldaviaPostBody taldaviaPostBody) {
            super(context);
            this.taldaviaPostBody = taldaviaPostBody;
        }

        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            Request newRequest = null;
            try {
                NativeoPreference preference = new NativeoPreference(context);
                super.renewToken(preference);
                newRequest = requestAds(preference, response.request());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return newRequest;
        }

        private Request requestAds(NativeoPreference preference, Request failed) throws IOException, InterruptedException {
            // Reads the configuration that renewToken has just stored, so the loader sees the
            // fresh placements.
            GeneralNativeAdLoader generalNativeAdLoader = GeneralNativeAdLoader.newInstance(context, preference.getConfiguration().placements);
            Task<List<NativeAd<?>>> task = generalNativeAdLoader.loadAds(taldaviaPostBody.taldaviaPlacementId);
            // Waits synchronously because OkHttp needs the replacement request returned from
            // authenticate.
            task.waitForCompletion();
            // Mutates the shared post body, so the caller's object now holds the new promos as
            // well.
            taldaviaPostBody.promos = task.getResult();
            // Capture headers are copied from the failed request; Request.header returns null when
            // a header is absent, so getOfferRequest then leaves both out.
            return getOfferRequest(taldaviaPostBody, failed.header("X-Capture-OfferID"), failed.header("X-Capture-Inventory"));
        }
    }
}
