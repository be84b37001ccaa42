/*
 * Builds a JSON description of a push notification event and posts it through Volley to the
 * address held in a string resource. sendHawkEyeEvent takes the event fields from the Push object
 * and the country code, ad id and app version from preference and tool helpers. It then queues the
 * request on the shared AppController queue. The response body is ignored, and a failure is only
 * recorded in Crashlytics, so callers get no signal either way.
 */
package com.taldavia.taldavia.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.taldavia.taldavia.AppController;
import com.taldavia.taldavia.R;
import com.taldavia.taldavia.model.events.Push;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.taldavia.tools.ExceptionsTools;
import com.taldavia.taldavia.tools.LocaleTools;
import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component for launching network requests of different events
 */
public class EventController
{
    private static final String EVENT_NAME = "event_name";
    private static final String FLUX = "flux";
    private static final String GAID = "gaid";
    private static final String APP_VERSION = "app_version";
    private static final String SERVICE = "service";
    private static final String NOTIFICATION_ID = "notification_id";
    private static final String CONTENT = "content";
    private static final String IS_DISPLAYED = "is_displayed";

    /**
     * Holds a resource id, not the address itself. It is resolved with getString on the caller's
     * context only when the request is built, so the address follows the app's resources.
     */
    private static final int HAWKEYE_URL = R.string.hawkeye_events_address;

    /**
     * Sending statistical statement according to the state of receiving a message (notification)
     * @param mContext activity's context
     * @param pushData data structure of the push
     */
    public static void sendHawkEyeEvent(@NonNull final Context mContext, @NonNull Push pushData)
    {
        JSONObject eventDetails = new JSONObject();

        // If a put throws, the error is only logged. The request below is still sent with whatever
        // fields were added before the failure.
        try
        {
            eventDetails.put(EVENT_NAME, pushData.getEventName());
            eventDetails.put(FLUX, LocaleTools.getTaldaviaCountryCode(mContext));
            eventDetails.put(GAID, GeneralPreferences.getGoogleAdId(mContext));
            eventDetails.put(APP_VERSION, AndroidTools.getAppVersionName(mContext));
            eventDetails.put(SERVICE, pushData.getService());
            eventDetails.put(NOTIFICATION_ID, pushData.getNotificationId());
            eventDetails.put(CONTENT, pushData.getContent());
            eventDetails.put(IS_DISPLAYED, pushData.isDisplayed());
        }
        catch (JSONException e)
        {
            Log.e("EventController", e.getMessage());
            e.printStackTrace();
        }

        // The body passed here is never null, so Volley's JsonObjectRequest sends it as a POST.
        JsonObjectRequest request =  new JsonObjectRequest(mContext.getString(HAWKEYE_URL), eventDetails, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // Nothing to do
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The Volley error is wrapped in the app's network exception type so Crashlytics
                // groups it with the other request failures.
                Crashlytics.logException(new ExceptionsTools.NetworkException(error.getMessage()));
                error.printStackTrace();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }
}
