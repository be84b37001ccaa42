/*
 * Builds a referral code by SHA-1 hashing a fixed decoded prefix, a package bundle and the
 * device's Android ID, then encoding the digest as URL-safe Base64 and stripping trailing '='
 * padding. generateReferral assembles the input, computeSHAHash digests and encodes it, and
 * trimEnd cleans the result.
 */
package com.taldavia.core.tools;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityTools {

    public static final String HASH_TAG = "Hash";

    /**
     * Returns an empty string if hashing fails.
     */
    public static String computeSHAHash(@NonNull final String password) {
        MessageDigest mdSha1 = null;
        String resultHash = "";
        try {
            mdSha1 = MessageDigest.getInstance("SHA-1");
            mdSha1.update(password.getBytes("UTF-8"));
            byte[] data = mdSha1.digest();
            resultHash = encodeBase64(data);
        } catch (NoSuchAlgorithmException e) {
            Log.e(HASH_TAG, "Error initializing SHA1 message digest");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultHash;
    }

    // Encodes the digest as URL-safe Base64 without wrapping
    private static String encodeBase64(byte[] data) throws java.io.IOException {
        return Base64.encodeToString(data, 0, data.length, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String generateReferral(@NonNull final Context ctxt, String packageBundle) {
        // A missing device id counts as empty, so the hash still gets computed.
        String android_id = Settings.Secure.getString(ctxt.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(android_id==null)
            android_id="";

        String ps = "";
        try {
            // If decoding fails, the prefix stays empty and hashing still goes ahead.
            ps = new String(Base64.decode("b3JidXRwcGE=", 0),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The parts are joined without separators before hashing.
        String hash = computeSHAHash(ps+packageBundle+android_id);
        // A 20-byte SHA-1 digest encodes to 28 characters ending in one '=', so the referral is 27
        // characters.
        return trimEnd(hash);
    }

    // Strips surrounding whitespace and trailing '=' padding
    public static String trimEnd(String text) {
        if(text != null) {
            String localText = text.trim();
            // Scans backward from the last character while it is '='.
            int i = localText.length() - 1;

            while(true) {
                // Empty or all-'=' text gives an empty string.
                if (i < 0) {
                    text = "";
                    break;
                }

                // 61 is the code of '='.
                if (localText.charAt(i) != 61) {
                    // Trims again so whitespace just before the padding also goes.
                    text = localText.substring(0, i + 1).trim();
                    break;
                }

                --i;
            }
        }

        return text;
    }

}
