/*
 * Static helpers that build Volley requests for the app's remote feeds and its registration and
 * user-data endpoints, and hand each request to the shared AppController queue. Results arrive
 * later through the NetworkCallback interface: onSuccess with the parsed body, or onError with no
 * detail. The feed fetches and the user-data sender first log the failure to Crashlytics; the
 * registration helper does not. Before the callback runs, each feed response is enriched with
 * local state: offers get a common clock value from the response Date header, messages get read
 * flags and fallback dates, and gifts get unlock flags from preferences.
 */
package com.taldavia.taldavia.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldavia.taldavia.AppController;
import com.taldavia.taldavia.extensions.volley.JacksonListRequest;
import com.taldavia.taldavia.extensions.volley.JacksonRequest;
import com.taldavia.taldavia.model.UserData;
import com.taldavia.taldavia.model.gifts.Gift;
import com.taldavia.taldavia.model.messages.Message;
import com.taldavia.taldavia.model.offers.FeedOffer;
import com.taldavia.taldavia.model.offers.StandardOffer;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.taldavia.preferences.GiftsPreferences;
import com.taldavia.taldavia.preferences.MessagesPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.DateTools;
import com.taldavia.taldavia.tools.ExceptionsTools;
import com.taldavia.taldavia.tools.LocaleTools;
import com.taldavia.taldavia.tools.NetworkTools;
import com.taldavia.taldavia.tools.UserDataTools;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller of network via Volley internal component.
 */
public class NetworkController
{
    // GCM Registration parameters
    public static final String REGISTRATION_ID = "registration_id";
    /**
     * These keys name both the JSON body fields and the form parameters of the registration
     * request in launchGcmRegistration.
     */
    public static final String GOOGLE_AD_ID = "google_ad_id";
    public static final String APP_ID = "app_id";
    public static final String APP_VERSION_V2 = "app_version";
    public static final String LANGUE = "lang";

    /**
     * Network callback interface for treating different states of response
     * @param <T> current element expected by the feed request
     */
    public interface NetworkCallback<T>
    {
        /**
         * Each queued request ends in one of these two calls. When building the request throws
         * before it is queued, as can happen in launchGcmRegistration and userDataFeedSender,
         * neither is called.
         */
        void onSuccess(T response);
        void onError();
    }

    /**
     * Base call for feed request.
     * @param context of activity for launching Request
     * @param url of the feed to call
     * @param callback NetworkCallback to pass the response
     */
    public static void feedFetchRequest(@NonNull final  Context context, @NonNull final String url, @NonNull final NetworkCallback<FeedOffer> callback)
    {
        // A null body makes this a GET. The Jackson request parses the reply into a FeedOffer, and
        // the extra HeaderResponse hook receives that parsed object together with the response
        // headers.
        JacksonRequest<FeedOffer> request = new JacksonRequest<FeedOffer>(Request.Method.GET, url, null, FeedOffer.class, new Response.Listener<FeedOffer>()
        {
            @Override
            public void onResponse(FeedOffer response)
            {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Crashlytics.logException(new ExceptionsTools.NetworkException(error.getMessage()));
                callback.onError();
            }
        }, NetworkTools.getTaldaViaHeaders(context),new JacksonRequest.HeaderResponse<FeedOffer>() {

            @Override
            public void parseHeader(FeedOffer object, Map<String, String> headers)
            {
                long currentTimeStamp;
                // The server's Date header is preferred over the device clock. An empty or missing
                // header, or one that fails to parse, falls back to System.currentTimeMillis.
                String headertimestamp = headers.get("Date");
                if(headertimestamp == null ||headertimestamp.equals(""))
                {
                    currentTimeStamp = System.currentTimeMillis();
                }
                else
                {
                    // English day and month names are required by this pattern, so Locale.US keeps
                    // parsing working whatever the device language is.
                    DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                    try
                    {
                        Date currentDate= formatter.parse(headertimestamp);
                        currentTimeStamp =  currentDate.getTime();
                        Log.d("Timestamp",headertimestamp+" -> "+currentTimeStamp );
                    }
                    catch (ParseException e)
                    {
                        // If parsing fails, the offers get the device time.
                        currentTimeStamp = System.currentTimeMillis();
                        Crashlytics.logException(new ExceptionsTools.NetworkException(e.getMessage()));
                        e.printStackTrace();
                    }
                }
                // Converts milliseconds to whole seconds, the unit currentTime is kept in. For
                // example, 5000123 ms becomes 5000.
                currentTimeStamp/=1000;
                // Every offer in this feed receives the same timestamp, taken once per response.
                for(StandardOffer item:object.getApps())
                {
                    item.setCurrentTime(currentTimeStamp);
                }
            }
        });

        // Adding request to the queue
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the push registration id with the ad id, package name, app version and country code. A
     * failure calls onError without any Crashlytics logging.
     */
    public static void launchGcmRegistration(@NonNull final Context mContext, @NonNull final String url, @NonNull final String registrationID, @NonNull final NetworkCallback<JSONObject> callback)
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put(REGISTRATION_ID, registrationID);
            jsonObject.put(GOOGLE_AD_ID, GeneralPreferences.getGoogleAdId(mContext));
            jsonObject.put(APP_ID, mContext.getPackageName());
            jsonObject.put(APP_VERSION_V2, AndroidTools.getAppVersionName(mContext));
            jsonObject.put(LANGUE, LocaleTools.getTaldaviaCountryCode(mContext));

            // The JSON body is non-null, so this request is sent as a POST to the given url.
            JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    callback.onSuccess(response);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    callback.onError();
                }
            }) {
                /**
                 * Passing the registration parameters
                 * */
                @Override
                protected Map<String, String> getParams()
                {
                    // Builds the same five values again as string pairs, reading the preferences
                    // and tools at the moment Volley asks for them.
                    Map<String, String> params = new HashMap<>();
                    params.put(REGISTRATION_ID, registrationID);
                    params.put(GOOGLE_AD_ID, GeneralPreferences.getGoogleAdId(mContext));
                    params.put(APP_ID, mContext.getPackageName());
                    params.put(APP_VERSION_V2, AndroidTools.getAppVersionName(mContext));
                    params.put(LANGUE, LocaleTools.getTaldaviaCountryCode(mContext));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    return headers;
                }
            };

            // Adding request to the queue
            AppController.getInstance().addToRequestQueue(request);
        }
        catch (JSONException e)
        {
            // When a put fails, the request is never queued, so the callback is not called at all.
            e.printStackTrace();
        }
    }

    /**
     * Messages fetch request from message list feed
     * @param mContext of calling activity
     * @param url of the message feed
     * @param callback NetworkCallback to pass the message list
     */
    public static void feedFetchMessages(@NonNull final Context mContext, @NonNull String url, @NonNull final NetworkCallback<List<Message>> callback)
    {
        // A GET with no body. The reply is parsed by the Jackson list request into a list of
        // Message objects.
        JacksonListRequest<Message> request = new JacksonListRequest<Message>(Request.Method.GET, url, null, Message.class, new Response.Listener<List<Message>>()
        {
            @Override
            public void onResponse(List<Message> response)
            {
                for (Message currentItem : response)
                {
                    // Only a stored read date above zero marks the message as read. Zero or a
                    // negative value leaves it unread.
                    long timestamp = MessagesPreferences.getMessageReadDate(mContext, currentItem.getId());
                    currentItem.setAlreadyRead( timestamp > 0);
                }

                // This runs after the read flags are set and before the callback, so the caller
                // receives messages that already carry their final dates.
                computeDatesMessageFeed(mContext, response);

                callback.onSuccess(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Crashlytics.logException(new ExceptionsTools.NetworkException(error.getMessage()));
                error.printStackTrace();
                callback.onError();
            }
        }, NetworkTools.getTaldaViaHeaders(mContext));

        // Adding request to the queue
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Getting a list of gift cards from the request feed service
     * @param mContext of calling activity
     * @param url of the feed of gift cards
     * @param callback NetworkCallback to pass the gift list
     */
    public static void feedFetchGifts(@NonNull final Context mContext, @NonNull String url, @NonNull final NetworkCallback<List<Gift>> callback)
    {
        JacksonListRequest<Gift> request = new JacksonListRequest<Gift>(Request.Method.GET, url, null, Gift.class, new Response.Listener<List<Gift>>()
        {
            @Override
            public void onResponse(List<Gift> response)
            {
                for (Gift currentItem : response)
                {
                    // Gifts are keyed by bundle name, not id. A stored unlock date above zero
                    // marks the gift as unlocked.
                    long timestamp = GiftsPreferences.getGiftUnlockDate(mContext, currentItem.getBundleName());
                    currentItem.setUnlocked(timestamp > 0);
                }

                callback.onSuccess(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Crashlytics.logException(new ExceptionsTools.NetworkException(error.getMessage()));
                error.printStackTrace();
                callback.onError();
            }
        }, NetworkTools.getTaldaViaHeaders(mContext));

        // Adding request to the queue
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Sending user data identification to the feed request.
     * @param mContext of calling activity
     * @param url of the feed for user data
     * @param callback NetworkCallback to pass the response of the feed
     */
    public static void userDataFeedSender(@NonNull final Context mContext, @NonNull String url, @NonNull final NetworkCallback<JSONObject> callback)
    {
        // The user data is collected before the try block, so it is gathered even if its JSON
        // conversion later fails.
        UserData data = UserDataTools.getUserDataInfo(mContext);

        try
        {
            JsonObjectRequest request = new JsonObjectRequest(url,data.toJSONObject(),new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    callback.onSuccess(response);
                }
            },new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Crashlytics.logException(new ExceptionsTools.NetworkException(error.getMessage()));
                    error.printStackTrace();
                    callback.onError();
                }
            });

            // Adding request to the queue
            AppController.getInstance().addToRequestQueue(request);

        }
        catch (JSONException|JsonProcessingException e1)
        {
            // A failed conversion by toJSONObject means nothing is queued and the callback is
            // never called.
            e1.printStackTrace();
        }
    }

    /**
     * Compute Date of messages with minimum openings
     * @param ctxt activity's context
     */
    public static void computeDatesMessageFeed(Context ctxt, List<Message> messagesList)
    {
        // A null list is ignored. Messages that already have a non-zero date are left as they are.
        if(messagesList!=null)
        {
            for (Message message : messagesList)
            {
                // A date of zero means the feed gave none. The message is then dated minOpenings
                // days after the first launch, so for a first launch stamp F and minOpenings 2,
                // the date becomes F plus two days converted to milliseconds.
                if (message.getDate() == 0 )
                {
                    // The first launch date is read again for each undated message.
                    long firstOpen = GeneralPreferences.getFirstLaunchDate(ctxt);
                    long delais = DateTools.convertDaysToMilliseconds(message.getMinOpenings());
                    message.setDate(firstOpen+delais);
                }
            }
        }
    }
}
