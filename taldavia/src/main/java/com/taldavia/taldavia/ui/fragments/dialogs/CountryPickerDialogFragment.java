/*
 * Looks up the device's country through a GeoIP2 web service on a background thread and compares
 * it with the country of the app's default locale. If the two match, it records that the switcher
 * was shown and dismisses itself without showing any choice. Otherwise it swaps the progress bar
 * for three buttons: the IP country, the device country and an option that opens the full country
 * picker. Every button records that the switcher was shown. The first two also store the chosen
 * country, apply its locale and restart the app from the splash screen. A failed lookup dismisses
 * the dialog without recording anything.
 */
package com.taldavia.taldavia.ui.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldavia.taldavia.AppController;
import com.taldavia.taldavia.R;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.taldavia.taldavia.tools.EventLogger;
import com.taldavia.taldavia.tools.LocaleTools;
import com.taldavia.taldavia.ui.CountryPickerActivity;
import com.taldavia.taldavia.ui.SplashScreenActivity;
import com.maxmind.geoip2.WebServiceClient;
import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.CountryResponse;
import com.maxmind.geoip2.record.Country;

import java.io.IOException;
import java.util.Locale;

public class CountryPickerDialogFragment extends DialogFragment {

    /**
     * These views are bound in onCreateDialog and used in initDialog, so initDialog must not run
     * before the dialog has been built.
     */
    private RelativeLayout mContent;
    private ProgressBar mProgress;
    private Button mGeoIp;
    private Button mDevice;
    private Button mOther;

    /**
     * Extra set to true on the intent that the "other" button sends to CountryPickerActivity.
     */
    private static final String INTENT_GEOIP_DIALOG_OPEN = "intent_geoip_dialog_open";

    /**
     * The client is built when the fragment is constructed, so creating this fragment needs the
     * AppController instance and reads the service host and port from resources.
     */
    private final WebServiceClient client = new WebServiceClient.Builder(0, "YOUR_LICENSE_KEY")
            .host(AppController.getInstance().getString(R.string.geoip_host))
            .port(AppController.getInstance().getResources().getInteger(R.integer.geoip_port))
            .disableHttps()
            .build();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.customView(R.layout.dialog_country_picker, true);
        // autoDismiss(false) and the cancelable calls below keep the dialog open on back presses,
        // outside touches and button taps, so it closes only through the explicit
        // dismissAllowingStateLoss calls.
        builder.autoDismiss(false);
        builder.cancelable(false);
        MaterialDialog dialog = builder.build();
        View view = dialog.getCustomView();
        mContent = (RelativeLayout) view.findViewById(R.id.dialog_country_picker_content);
        mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        mGeoIp = (Button) view.findViewById(R.id.button_geoip);
        mDevice = (Button) view.findViewById(R.id.button_device);
        mOther = (Button) view.findViewById(R.id.button_other);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Called before super because DialogFragment.onActivityCreated copies the fragment's
        // cancelable flag onto the dialog, and the default true would otherwise undo the dialog's
        // own setCancelable(false).
        setCancelable(false);
        super.onActivityCreated(savedInstanceState);
        // The activity is captured on the main thread so the worker thread does not call
        // getActivity itself, since that can return null once the fragment is detached.
        final Activity activity = getActivity();
        // The lookup is a network call, which Android does not allow on the main thread, so it
        // runs on a new thread and posts its results back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // country() with no address asks the service about the caller's own public IP.
                    CountryResponse response = client.country();
                    Country country = response.getCountry();
                    final Locale currentLocale = (LocaleTools.getDefaultLocale(activity.getApplicationContext()));
                    final Locale ipLocale = LocaleTools.getTaldaviaLocaleFromCountry(country.getIsoCode());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been removed while the lookup ran, and
                            // initDialog touches views and resources that need it attached.
                            if (isAdded())
                                initDialog(currentLocale, ipLocale);
                        }
                    });
                } catch (GeoIp2Exception | IOException e) {
                    // The switcher is not marked as shown on failure, so whatever checks that flag
                    // can offer the dialog again later.
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded())
                                dismissAllowingStateLoss();
                        }
                    });
                }
            }
        }).start();
    }

    private void initDialog(final Locale currentLocale, final Locale ipLocale) {
        // Only the country parts are compared; for example, a device locale fr_FR and an IP locale
        // with country FR match, so the dialog closes without showing any buttons.
        if (currentLocale.getCountry().equals(ipLocale.getCountry())){
            GeneralPreferences.setCountryGeoIpSwitcherAlreadyShown(getActivity());
            dismissAllowingStateLoss();
        } else {
            // These three country codes get a region label instead of the country's display name.
            if (ipLocale.getCountry().equals("LT")) {
                mGeoIp.setText(getString(R.string.europe));
            } else if (ipLocale.getCountry().equals("PE")) {
                mGeoIp.setText(getString(R.string.latin_america));
            } else if (ipLocale.getCountry().equals("TW")) {
                mGeoIp.setText(getString(R.string.asia));
            } else {
                mGeoIp.setText(ipLocale.getDisplayCountry());
            }
            mDevice.setText(currentLocale.getDisplayCountry());

            // The choices are revealed only now, once both button labels are set.
            mContent.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);

            mGeoIp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The country is stored, the switcher marked as shown and the event sent
                    // before the dialog is dismissed and the app restarted with that country.
                    CountryPickerActivity.setCountry(getActivity(), ipLocale.getCountry());
                    GeneralPreferences.setCountryGeoIpSwitcherAlreadyShown(getActivity());
                    GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_GEOIP_CURRENT_LOCATION_SELECTED, ipLocale.getCountry());
                    dismissAllowingStateLoss();
                    restartActivity(ipLocale.getCountry());
                }
            });

            mDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CountryPickerActivity.setCountry(getActivity(), currentLocale.getCountry());
                    GeneralPreferences.setCountryGeoIpSwitcherAlreadyShown(getActivity());
                    GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_GEOIP_PHONE_LANGUAGE_SELECTED, currentLocale.getCountry());
                    dismissAllowingStateLoss();
                    restartActivity(currentLocale.getCountry());
                }
            });

            mOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This choice changes nothing itself; it hands the decision to the full picker
                    // and closes this dialog.
                    Intent i = new Intent(getActivity(), CountryPickerActivity.class);
                    i.putExtra(INTENT_GEOIP_DIALOG_OPEN, true);
                    GeneralPreferences.setCountryGeoIpSwitcherAlreadyShown(getActivity());
                    startActivity(i);
                    dismissAllowingStateLoss();
                }
            });

        }
    }

    /**
     * Applies the locale for the chosen country, flags that GCM registration should be updated,
     * then finishes the current activity and starts the splash screen with FLAG_ACTIVITY_CLEAR_TOP
     * so the app starts again under the new locale.
     */
    private void restartActivity(String country) {
        LocaleTools.changeLocale(getActivity(), LocaleTools.getTaldaviaLocaleFromCountry(country));
        GeneralPreferences.setGcmShouldUpdate(getActivity(), true);
        Intent i = new Intent(getActivity(), SplashScreenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().finish();
        startActivity(i);
    }
}
