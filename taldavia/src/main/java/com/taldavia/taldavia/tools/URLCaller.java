package com.taldavia.taldavia.tools;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taldavia.taldavia.AppController;

/**
 * Fire-and-forget calls of tracking URLs (an offer's click and download services).
 */
public class URLCaller {

    /**
     * GETs the URL on the app's request queue and ignores the answer; a null or empty URL is
     * skipped. retries is how many times a failed call is sent again.
     */
    public static void callGet(@NonNull Context ctxt, String url, int retries) {
        if (url == null || url.isEmpty())
            return;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(AppController.TAG);
        AppController.getInstance().getRequestQueue().add(request);
    }
}
