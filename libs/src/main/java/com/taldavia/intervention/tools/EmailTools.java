/*
 * Builds a mailto intent for the support address and starts it only when some installed activity
 * can handle it; otherwise it just logs. The first overload fills `email_support_content` with the
 * ad id, app version, country and latest shown offer id. The second fills
 * `email_support_content_new` with the package id and details of a standard offer, plus where the
 * email was sent from. When that offer is null and the call comes from the crash screen, it loads
 * the offer from storage by the latest shown offer id. Both append a given stack trace after a
 * blank line.
 */
package com.taldavia.intervention.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.LocaleTools;
import com.taldavia.intervention.R;
import com.taldavia.nativeo.NativeAd;
import com.taldavia.nativeo.NativeAdStorageSharedPreference;

import timber.log.Timber;

public class EmailTools {

    /**
     * Values for `triggeredFrom`, written into the body as its last value; only CRASH_ACTIVITY
     * changes how the offer is found.
     */
    public static final String  CRASH_ACTIVITY = "CRASH_ACTIVITY";
    public static final String  DRAWER = "DRAWER";
    public static final String  SPLASH_SCREEN_ERROR = "SPLASH_SCREEN_ERROR";

    /**
     * Launch an email intent to the support address,
     * appending the stack trace when one is given.
     */
    public static void sendEmailSupport(@NonNull Context context, @Nullable String stackTrace) {
        // Set the support mail already registered
        String[] addresses = {context.getString(R.string.email_support_to)};
        // Create an email Intent
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // Get the email content and reinject it
        GeneralPreferences preferences = new GeneralPreferences(context);
        // Placeholders are filled in order: ad id, app version as text, country code, latest shown
        // offer id.
        String textMail = context.getString(R.string.email_support_content, preferences.getGoogleAdId(),
                String.valueOf(AndroidTools.getAppVersion(context)),
                LocaleTools.getTaldaviaCountryCode(preferences),
                preferences.getLatestShownOffer());

        // Prepare the email
        emailIntent.setType("*/*");
        // ACTION_SENDTO with a "mailto:" URI limits handlers to email apps; the recipient comes
        // from EXTRA_EMAIL.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_support_subject));

        // For example, a body "Hello" with trace "Error" becomes "Hello", a blank line, then
        // "Error"; a null trace leaves the body unchanged.
        if (stackTrace != null) {
            textMail += "\n\n" + stackTrace;
        }

        // Then trigger the email intent
        emailIntent.putExtra(Intent.EXTRA_TEXT, textMail);
        // With no matching activity nothing is shown to the user, only a debug log.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        }
        else {
            Timber.d("sendEmail: no email app found");
        }
    }


    /**
     * Launch an email intent to the support address with details
     * on the standard offer and where the email was triggered from.
     */
    public static void sendEmailSupport(@NonNull Context context, @Nullable String stackTrace, @NonNull String triggeredFrom, @Nullable NativeAd standardOffer) {

        // Set the support mail already registered
        String[] addresses = {context.getString(R.string.email_support_to)};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        //Get Preferences with context
        GeneralPreferences preferences = new GeneralPreferences(context);

        // The storage lookup runs only for the crash screen; any other caller passing a null offer
        // gets "null" in the offer fields.
        if ((standardOffer == null) && (triggeredFrom.equals(CRASH_ACTIVITY))) { // get Std offer data from Sharedpreference
            String prefsStdId = preferences.getLatestShownOffer();
            NativeAdStorageSharedPreference nativeAdStorageSP = new NativeAdStorageSharedPreference(context);
            standardOffer = nativeAdStorageSP.get(prefsStdId);
        }

        // Eight values in order: ad id, package id, app version, country code, store id, promo id,
        // offer type, trigger source.
        String textMail = context.getString(R.string.email_support_content_new, preferences.getGoogleAdId(),
                AndroidTools.getPackageId(context),
                String.valueOf(AndroidTools.getAppVersion(context)),
                LocaleTools.getTaldaviaCountryCode(preferences),
                (standardOffer == null || standardOffer.getAppStoreId() == null) ? "null":standardOffer.getAppStoreId(),  // Appstore id
                (standardOffer == null)?null:standardOffer.getPromoId(),                            // code promo
                (standardOffer == null || standardOffer.getType() == null) ? "null" : standardOffer.getType(),
                triggeredFrom
        );

        emailIntent.setType("*/*");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_support_subject));
        // The trace is appended after the body is formatted, so it always comes last.
        if (stackTrace != null) {
            textMail += "\n\n" + stackTrace;
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, textMail);
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        }
        else {
            Timber.d("sendEmail: no email app found");
        }
    }
}
