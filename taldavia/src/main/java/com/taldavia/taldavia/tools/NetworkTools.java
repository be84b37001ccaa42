/*
 * Network helpers that build the header map sent with feed requests, probe whether a URL's host
 * answers, and check for a connected active network. The three methods are independent and share
 * only the probe timeout.
 */
package com.taldavia.taldavia.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.taldavia.core.tools.AndroidTools;
import com.taldavia.taldavia.preferences.GeneralPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class NetworkTools {

    /**
     * Used as both the connect and the read timeout, so an unresponsive host can hold the probe
     * for roughly twice this value.
     */
    private static final int REACHABILITY_TIMEOUT_MS = 5000;

    /**
     * The headers every TaldaVia feed request carries, named as in the network module.
     */
    public static HashMap<String, String> getTaldaViaHeaders(@NonNull Context ctxt) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Taldavia-Country", LocaleTools.getTaldaviaCountryCode(ctxt));
        headers.put("Taldavia-GoogleAdID", GeneralPreferences.getGoogleAdId(ctxt));
        headers.put("Taldavia-AppVersion", String.valueOf(AndroidTools.getAppVersion(ctxt)));
        headers.put("Taldavia-Referral", ctxt.getPackageName());
        return headers;
    }

    /**
     * True when the host answers an HTTP request at all, whatever its status. Blocks: call it off
     * the main thread.
     */
    public static boolean isHostReacheable(@NonNull URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(REACHABILITY_TIMEOUT_MS);
            connection.setReadTimeout(REACHABILITY_TIMEOUT_MS);
            // HEAD asks for status and headers only, so no response body is downloaded.
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            return true;
        } catch (IOException e) {
            // Only an IOException, such as a timeout, a DNS failure or a refused connection,
            // reaches this branch.
            return false;
        } finally {
            // Runs on both return paths, and the null check covers openConnection throwing before
            // the assignment.
            if (connection != null)
                connection.disconnect();
        }
    }

    public static boolean isNetworkAvailable(@NonNull Context ctxt) {
        ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, and a network that exists but is still connecting gives
        // false.
        return info != null && info.isConnected();
    }
}
