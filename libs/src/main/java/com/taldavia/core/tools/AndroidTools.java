/*
 * Static helpers that read facts about the running app from its Context and PackageManager, such
 * as version code and name, package id, signing-key hash and whether another package is installed.
 * It also builds strings from them: store links, resource URIs and text with the app name filled
 * in. It extracts an offer id from an install-referrer intent. The methods are independent and
 * keep no state between calls.
 */
package com.taldavia.core.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.taldavia.core.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AndroidTools {

    public static String getPlayStoreURL(@NonNull final String bundle, boolean mobile) {
        String url = "";
        if(mobile) {
            url = "market://details?id=" + bundle;
        } else {
            url = "https://play.google.com/store/apps/details?id=" + bundle;
        }
        return url;
    }

    public static int getAppVersion(@NonNull final Context ctxt) {
        PackageInfo pInfo;
        try{
            // Flag 0 asks for no extra package data. A failed lookup of the app's own package
            // becomes an unchecked RuntimeException, so callers need no try/catch.
            pInfo = ctxt.getPackageManager().getPackageInfo(ctxt.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getPackageId(@NonNull final Context ctxt){
        return ctxt.getPackageName();
    }

    public static String getAppVersionName(@NonNull final Context ctxt) {
        PackageInfo pInfo;
        try{
            pInfo = ctxt.getPackageManager().getPackageInfo(ctxt.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static boolean isAppInstalled(@NonNull final Context context, @NonNull final String packageName) {
        try {
            // The NameNotFoundException thrown for an unknown package is the only "not installed"
            // signal here.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the "referrer" extra as a query string, for example "offer_id%3D12" gives 12, and
     * prefers taldavia_offer_id when it is present and non-empty.
     */
    public static int getInstallReferrer(final Intent intent) {
        Uri parsedUri = null;
        try {
            // Decoding first turns "%3D" and "%26" into "=" and "&". The dummy scheme, host and
            // "?" then let Uri read the referrer as a query string. Example:
            // "offer_id%3D12%26taldavia_offer_id%3D7" decodes to "offer_id=12&taldavia_offer_id=7"
            // and the method returns 7.
            parsedUri = Uri.parse(URLDecoder.decode("http://test.c?" +intent.getExtras().getString("referrer") , "UTF-8"));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        int offerId = -1;
        try {
            // An empty taldavia_offer_id falls through to offer_id, so
            // "taldavia_offer_id=&offer_id=5" gives 5. A missing offer_id makes parseInt(null)
            // throw, and a null parsedUri throws as well; the catch below absorbs both.
            offerId = parsedUri.getQueryParameter("taldavia_offer_id") != null && !parsedUri.getQueryParameter("taldavia_offer_id").isEmpty() ? Integer.parseInt(parsedUri.getQueryParameter("taldavia_offer_id")) : Integer.parseInt(parsedUri.getQueryParameter("offer_id"));

        } catch (Exception e) {
            // A referrer without an offer id leaves the result at -1
        }
        return offerId;
    }

    public static String getTextWithAppname(Context context, @StringRes int id){
        // Defaults the substituted name to the core module's app_name string.
        return getTextWithAppname(context, id, R.string.app_name);
    }

    public static String getTextWithAppname(Context context, @StringRes int id, @StringRes int app_id){
        // replaceAll takes a regex, so the brackets are escaped to match the literal "[appname]"
        // token. Every occurrence is replaced.
        return context.getString(id).replaceAll("\\[appname\\]", context.getString(app_id));
    }

    /**
     * The Base64 SHA-1 hash of the app's first signing certificate (the key hash Facebook asks
     * for), logged under "KeyHash"; null when the package has no signature.
     */
    public static String getHashKey(@NonNull final Context ctxt) {
        try {
            Signature[] signatures = ctxt.getPackageManager().getPackageInfo(ctxt.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0)
                return null;
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signatures[0].toByteArray());
            // SHA-1 yields 20 bytes, which encode to 28 Base64 characters. NO_WRAP keeps them on
            // one line with no trailing newline.
            String hashKey = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            Log.d("KeyHash", hashKey);
            return hashKey;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * An android.resource:// URI naming a resource of this app, which image loaders open like a
     * remote URL.
     */
    public static String getLocalResourceUri(@NonNull final Context ctxt, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctxt.getPackageName() + "/" + resId).toString();
    }

}
