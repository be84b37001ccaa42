/*
 * Static helpers that build and show MaterialDialog dialogs: terms of use, an about box, and a
 * country picker. The about box inflates its own view and fills text and title with the app name
 * inserted. The country picker lists the names from a resource array, preselects the stored
 * country by looking up its value in the caller's value array, and on a choice stores the country,
 * switches the locale, passes the country to Nativeo, restarts at the splash screen and finishes
 * the calling activity.
 */
package com.taldavia.appofthenight.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldavia.appofthenight.R;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.LocaleTools;
import com.taldavia.nativeo.Nativeo;

public class Dialogs {
    /**
     * Displays terms of use
     */
    public static void generalTermsOfUse(Context mContext) {
        new MaterialDialog.Builder(mContext)
                .title(R.string.gtu_title)
                .customView(R.layout.dialog_agreement, false)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    /**
     * Displays informations about the app
     */
    public static void about(Context mContext) {
        // Inflated without a parent because the dialog attaches the view itself through
        // customView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_info, null);
        ((TextView) view.findViewById(R.id.text)).setText(AndroidTools.getTextWithAppname(mContext, R.string.dialog_infos_message));
        new MaterialDialog.Builder(mContext)
                .title(AndroidTools.getTextWithAppname(mContext, R.string.dialog_infos_title))
                .customView(view, false)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    /**
     * Displays countries
     */
    public static void countrySelector(Context mContext, String[] countryValue, boolean isGeoIp) {

        GeneralPreferences generalPreferences = new GeneralPreferences(mContext);

        // Positions in R.array.countries_names index directly into countryValue, so both arrays
        // must hold the same countries in the same order.
        new MaterialDialog.Builder(mContext)
                .title(R.string.text_select_country)
                .items(R.array.countries_names)
                .itemsCallbackSingleChoice(getSelectedCountry(mContext, countryValue), new MaterialDialog.ListCallbackSingleChoice() {

                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // -1 means no item is chosen; nothing is stored and false is returned.
                        if (which == -1) {
                            return false;
                        }

                        generalPreferences.setCountry(countryValue[which]);
                        generalPreferences.setCountryGeoIpSwitcherAlreadyShown();
                        LocaleTools.changeLocale(mContext, LocaleTools.getTaldaviaLocaleFromCountry(countryValue[which]));
                        // Reads the country back from preferences, which now holds the value
                        // stored just above.
                        Nativeo.getInstance(mContext, true).setCustomCountry(generalPreferences.getCountry());

                        // The app restarts from the splash screen so the new locale and country
                        // are picked up, and the cast means mContext must be an Activity.
                        Intent i = new Intent(mContext, SplashScreenActivity.class);
                        mContext.startActivity(i);
                        ((Activity)mContext).finish();

                        return true;
                    }

                })
                .positiveText(R.string.dialog_ok)
                .negativeText(android.R.string.cancel)

                .show();


    }

    /**
     * Gives the index to preselect: -1 when no country is stored, otherwise the position of the
     * stored value, e.g. stored "B" with values {"A","B"} gives 1.
     */
    private static int getSelectedCountry(Context context, String[] countryValues) {
        GeneralPreferences generalPreferences = new GeneralPreferences(context);
        String countryValueToCheck = generalPreferences.getCountry();
        return countryValueToCheck.isEmpty()
                ? -1 // Default value
                : findIndexOfCountry(countryValueToCheck, countryValues);

    }

    /**
     * Linear search returning the first equal position; i counts the non-matching entries before
     * the match, and -1 is returned when none matches, including for an empty array.
     */
    private static int findIndexOfCountry(String countryToCheck, String[] countryValues) {
        int i = 0;
        boolean isFind = false;
        for (String valueCountry : countryValues) {
            if (valueCountry.equals(countryToCheck)) {
                isFind = true;
                break;
            }
            i++;
        }
        return isFind ? i : -1;
    }


}
