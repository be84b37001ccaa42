/*
 * Sends the app's analytics events to Facebook app events, MobileAppTracker (MAT), Adjust and, for
 * some events, Google Analytics through GoogleAnalyticsTools. Each public log method reads the A/B
 * variation and country code as needed. All but logGiftUnlock then call one of three private
 * builders, which post to Facebook and, depending on the event and flavor, to MAT. After that they
 * call buildAdjustEvent and sometimes GoogleAnalyticsTools.sendEvent. The builders read the ad id,
 * first launch date and tracking properties from GeneralPreferences on every call, so the class
 * keeps no state of its own.
 */
package com.taldavia.taldavia.tools;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.taldavia.core.tools.DateTools;
import com.taldavia.taldavia.BuildConfig;
import com.taldavia.taldavia.R;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.facebook.appevents.AppEventsLogger;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EventLogger {

    /**
     * Event names are sent unchanged as the Facebook event name, the MAT action name, the Adjust
     * event_name value and the Google Analytics action, so changing a value renames the event in
     * every service at once.
     */
    public static final String EVENT_NAME_APP_DOWNLOADED = "taldavia_app_downloaded";
    public static final String EVENT_NAME_OPEN = "taldavia_open";
    public static final String EVENT_NAME_CLICK_DOWNLOAD_BUTTON = "taldavia_click_download_button";

    public static final String EVENT_NAME_GIFT_PROMPT = "taldavia_gift_prompt";
    public static final String EVENT_NAME_GIFT_NOTIFICATION_CLICK = "taldavia_gift_notif_click";
    public static final String EVENT_NAME_GIFT_UNLOCK = "taldavia_gift_unlock";
    public static final String EVENT_NAME_MESSAGE_GOOGLEPLUS_PROMPT = "taldavia_message_gplus_prompt";
    public static final String EVENT_NAME_MESSAGE_GOOGLEPLUS_NOTIFICATION_CLICK = "taldavia_message_gplus_notif_click";

    public static final String EVENT_NAME_POLL_PROMPT = "taldavia_poll_prompt";
    public static final String EVENT_NAME_POLL_NOTIFICATION_CLICK = "taldavia_poll_notif_click";
    public static final String EVENT_NAME_POLL_SUBMIT = "taldavia_poll_submit";

    public static final String EVENT_OPEN_FROM_FACEBOOK_INVITE = "taldavia_open_from_facebook_invite";
    public static final String EVENT_OPEN_DEEPLINK = "taldavia_open_deeplink";

    public static final String EVENT_PUSH_NOTIFICATION_RECEIVED = "taldavia_push_notification_received";
    public static final String EVENT_PUSH_NOTIFICATION_OPENED = "taldavia_push_notification_opened";
    public static final String EVENT_NAME_RATER_DISPLAY = "taldavia_rater_display";
    public static final String EVENT_NAME_RATER_RATE = "taldavia_rater_rate";
    public static final String EVENT_NAME_RATER_LATER = "taldavia_rater_later";
    public static final String EVENT_NAME_RATER_NEVER = "taldavia_rater_never";
    public static final String EVENT_SWITCH_COUNTRY_FROM_SETTINGS = "taldavia_switch_country_from_settings";
    public static final String EVENT_GOOGLE_PLAY_SERVICES_VERSION = "google_play_services_version";
    public static final String EVENT_SPLASHSCREEN_VISIBLE = "taldavia_splashscreen_visible";
    public static final String EVENT_SPLASHSCREEN_GONE = "taldavia_splashscreen_gone";

    public static final String EVENT_GEOIP_SHOWN = "taldavia_geoip_shown";
    public static final String EVENT_GEOIP_CURRENT_LOCATION_SELECTED = "taldavia_geoip_current_location_selected";
    public static final String EVENT_GEOIP_PHONE_LANGUAGE_SELECTED = "taldavia_geoip_phone_language_selected";
    public static final String EVENT_GEOIP_OTHER_OPTION_SELECTED = "taldavia_geoip_other_option_selected";

    //DEFAULT PARAMETERS
    public static final String EVENT_PARAM_FIRST_LAUNCH_DATE = "first_launch_date";
    /**
     * Keys of the Facebook parameter Bundle; EVENT_PARAM_TRACKING_PROPERTIES holds the same text
     * as ADJUST_EVENT_TRACKING_PROPERTIES, so both services label that value alike.
     */
    public static final String EVENT_PARAM_GAID = "google_ad_id";
    public static final String EVENT_PARAM_DATE = "date";
    public static final String EVENT_PARAM_APP_STORE_ID = "app_store_id";
    public static final String EVENT_PARAM_IS_PROMOTION = "is_promotion";
    public static final String EVENT_PARAM_FACEBOOK_INVITES_SENT = "facebook_invites_sent";
    public static final String EVENT_PARAM_TRACKING_PROPERTIES = "tracking_properties";

    //ADJUST
    public static final String ADJUST_GAID = "gaid";
    /**
     * Keys of the map given to Adjust.trackEvent; parameters 1 and 2 always carry the current date
     * and first launch date, while 3 to 6 come from the caller and are present only when
     * non-empty.
     */
    public static final String ADJUST_LOCALE = "locale";
    public static final String ADJUST_CLIENTID = "client_id";
    public static final String ADJUST_EVENT_NAME = "event_name";
    public static final String ADJUST_EVENT_PARAMETER_1 = "event_parameter_1";
    public static final String ADJUST_EVENT_PARAMETER_2 = "event_parameter_2";
    public static final String ADJUST_EVENT_TRACKING_PROPERTIES = "tracking_properties";
    public static final String ADJUST_EVENT_PARAMETER_3 = "event_parameter_3";
    public static final String ADJUST_EVENT_PARAMETER_4 = "event_parameter_4";
    public static final String ADJUST_EVENT_PARAMETER_5 = "event_parameter_5";
    public static final String ADJUST_EVENT_PARAMETER_6 = "event_parameter_6";


    /**
     * Posts an event with no extra data to Facebook and, unless it is the open or download-click
     * event outside the canada flavor, to MAT. It sends date, ad id, tracking properties and first
     * launch date. The MAT item leaves its store id slot as "".
     */
    private static void buildSimpleEvent(@NonNull Context ctxt, @NonNull String eventName){
        // Formatted once so Facebook and MAT receive the identical timestamp string for this
        // event.
        String date = DateTools.formatTimestampDatetime(System.currentTimeMillis());
        String googleAdId = GeneralPreferences.getGoogleAdId(ctxt);
        String firstLaunchDate = DateTools.formatTimestampDatetime((GeneralPreferences.getFirstLaunchDate(ctxt)));
        String trackingProperties = GeneralPreferences.getTrackingProperties(ctxt);

        //SEND TO FACEBOOK
        AppEventsLogger logger = AppEventsLogger.newLogger(ctxt);
        Bundle parameters = new Bundle();
        parameters.putString(EVENT_PARAM_DATE, date);
        parameters.putString(EVENT_PARAM_GAID, googleAdId);
        parameters.putString(EVENT_PARAM_TRACKING_PROPERTIES, trackingProperties);
        parameters.putString(EVENT_PARAM_FIRST_LAUNCH_DATE, firstLaunchDate);
        logger.logEvent(eventName, parameters);

        // The flavor comes from the build configuration, so this is fixed per build.
        boolean isCanada = BuildConfig.FLAVOR.equals("canada");

        // && binds tighter than ||, so this reads (not open and not click-download) or isCanada.
        // isCanada is false for this international build, so MAT gets every event
        // except taldavia_open and taldavia_click_download_button.
        if(!eventName.equals(EVENT_NAME_OPEN)&&!eventName.equals(EVENT_NAME_CLICK_DOWNLOAD_BUTTON) || isCanada ) {
            //Send to MAT
            MATEventItem item = new MATEventItem(
                    eventName,
                    1,
                    0,
                    0,
                    date,
                    googleAdId,
                    "",
                    trackingProperties,
                    firstLaunchDate
            );
            // getMAT re-runs MobileAppTracker.init on each call before returning the shared
            // instance.
            getMAT(ctxt).measureAction(eventName, item);
        }
    }

    /**
     * Builds the Adjust parameter map and tracks it under eventToken, which the callers take from
     * a string resource per event. Base keys are always written. Optional keys are added only when
     * their argument is neither null nor "". The dates are HTML-encoded here, but the ad id,
     * tracking properties and locale are sent as read.
     */
    private static void buildAdjustEvent(@NonNull Context ctxt, @NonNull String eventName, @NonNull String eventToken, String param3, String param4, String param5, String param6){

        String googleAdId = GeneralPreferences.getGoogleAdId(ctxt);
        String trackingProperties = GeneralPreferences.getTrackingProperties(ctxt);
        // Locale.toString gives forms such as "en_US", or "en" when no country is set.
        String locale = Locale.getDefault().toString();
        String clientId = ctxt.getString(R.string.clientid);
        // htmlEncode escapes characters such as &, <, > and quotes, so the formatted date reaches
        // Adjust in escaped form if DateTools emits any of them.
        String date = TextUtils.htmlEncode(DateTools.formatTimestampDatetime(System.currentTimeMillis()));
        String firstLaunchDate = TextUtils.htmlEncode(DateTools.formatTimestampDatetime((GeneralPreferences.getFirstLaunchDate(ctxt))));
        Map<String, String> map = new HashMap<String, String>();
        map.put(ADJUST_GAID, googleAdId);
        map.put(ADJUST_CLIENTID, clientId);
        map.put(ADJUST_LOCALE, locale);
        map.put(ADJUST_EVENT_NAME, eventName);
        map.put(ADJUST_EVENT_TRACKING_PROPERTIES, trackingProperties);
        map.put(ADJUST_EVENT_PARAMETER_1, date);
        map.put(ADJUST_EVENT_PARAMETER_2, firstLaunchDate);

        // TextUtils.isEmpty is true for both null and "", so callers may pass either to omit a
        // parameter; for example logGiftPrompt passes "", "", code, "" and only event_parameter_5
        // is added.
        if (!TextUtils.isEmpty(param3)) {
            map.put(ADJUST_EVENT_PARAMETER_3, param3);
        }
        if (!TextUtils.isEmpty(param4)) {
            map.put(ADJUST_EVENT_PARAMETER_4, param4);
        }
        if (!TextUtils.isEmpty(param5)) {
            map.put(ADJUST_EVENT_PARAMETER_5, param5);
        }
        if (!TextUtils.isEmpty(param6)) {
            map.put(ADJUST_EVENT_PARAMETER_6, param6);
        }

        Adjust.trackEvent(eventToken, map);


    }

    /**
     * Initialises MAT with the advertiser id and conversion key from resources on every call and
     * returns the library's shared instance; the builders call it once per MAT event.
     */
    public static MobileAppTracker getMAT(@NonNull Context ctxt){

        MobileAppTracker.init(ctxt, ctxt.getResources().getString(R.string.mat_advertiser_id), ctxt.getResources().getString(R.string.mat_conversion_key));
        return MobileAppTracker.getInstance();
    }

    /**
     * Posts download-related events to Facebook and MAT with the app package as store id and
     * isHeader turned into the "1"/"0" promotion flag. Unlike buildSimpleEvent it sends no
     * tracking properties; the promotion flag takes that slot in the MAT item.
     */
    private static void launchDownloadsEvents(@NonNull Context ctxt, @NonNull String eventName, @NonNull String appPackage, boolean isHeader){
        String date = DateTools.formatTimestampDatetime(System.currentTimeMillis());
        String googleAdId = GeneralPreferences.getGoogleAdId(ctxt);
        String firstLaunchDate = DateTools.formatTimestampDatetime((GeneralPreferences.getFirstLaunchDate(ctxt)));
        String isPromotion;
        if(isHeader){
            isPromotion = "1";
        }
        else{
            isPromotion = "0";
        }

        //SEND TO FACEBOOK
        AppEventsLogger logger = AppEventsLogger.newLogger(ctxt);
        Bundle parameters = new Bundle();
        parameters.putString(EVENT_PARAM_DATE, date);
        parameters.putString(EVENT_PARAM_GAID, googleAdId);
        parameters.putString(EVENT_PARAM_APP_STORE_ID, appPackage);
        parameters.putString(EVENT_PARAM_FIRST_LAUNCH_DATE, firstLaunchDate);
        parameters.putString(EVENT_PARAM_IS_PROMOTION, isPromotion);
        logger.logEvent(eventName, parameters);

        boolean isCanada = BuildConfig.FLAVOR.equals("canada");

        // With its two callers, the download-click event reaches MAT only in the canada flavor,
        // while the downloaded event always does.
        if(!eventName.equals(EVENT_NAME_OPEN)&&!eventName.equals(EVENT_NAME_CLICK_DOWNLOAD_BUTTON) || isCanada ) {
            //Send to MAT
            MATEventItem item = new MATEventItem(
                    eventName,
                    1,
                    0,
                    0,
                    date,
                    googleAdId,
                    appPackage,
                    isPromotion,
                    firstLaunchDate
            );
            getMAT(ctxt).measureAction(eventName, item);
        }
    }

    /**
     * Like buildSimpleEvent but also sends the store id, to Facebook as app_store_id and to MAT in
     * the slot buildSimpleEvent leaves empty.
     */
    private static void buildSimpleEventWithStoreId(@NonNull Context ctxt, @NonNull String eventName, @NonNull String storeId){
        String date = DateTools.formatTimestampDatetime(System.currentTimeMillis());
        String googleAdId = GeneralPreferences.getGoogleAdId(ctxt);
        String firstLaunchDate = DateTools.formatTimestampDatetime((GeneralPreferences.getFirstLaunchDate(ctxt)));
        String trackingProperties = GeneralPreferences.getTrackingProperties(ctxt);

        //SEND FACEBOOK
        AppEventsLogger logger = AppEventsLogger.newLogger(ctxt);
        Bundle parameters = new Bundle();
        parameters.putString(EVENT_PARAM_DATE, date);
        parameters.putString(EVENT_PARAM_GAID, googleAdId);
        parameters.putString(EVENT_PARAM_APP_STORE_ID, storeId);
        parameters.putString(EVENT_PARAM_TRACKING_PROPERTIES, trackingProperties);
        parameters.putString(EVENT_PARAM_FIRST_LAUNCH_DATE, firstLaunchDate);
        logger.logEvent(eventName, parameters);

        boolean isCanada = BuildConfig.FLAVOR.equals("canada");

        // Its only caller, logOpen, passes EVENT_NAME_OPEN, so this MAT block runs only in the
        // canada flavor.
        if(!eventName.equals(EVENT_NAME_OPEN)&&!eventName.equals(EVENT_NAME_CLICK_DOWNLOAD_BUTTON) || isCanada ) {
            //Send to MAT
            MATEventItem item = new MATEventItem(
                    eventName,
                    1,
                    0,
                    0,
                    date,
                    googleAdId,
                    storeId,
                    trackingProperties,
                    firstLaunchDate
            );
            getMAT(ctxt).measureAction(eventName, item);
        }
    }


    /* -----------------------------------------------------------
                      CUSTOMIZED TALDAVIA EVENTS
       ----------------------------------------------------------- */
    public static void logClickOnDownloadButton(@NonNull Context ctxt, @NonNull String appPackage, boolean isHeader){
        // Facebook and MAT go first, then Adjust, then Google Analytics; each call stands alone,
        // so a failure in one library's call would stop the later ones.
        launchDownloadsEvents(ctxt, EVENT_NAME_CLICK_DOWNLOAD_BUTTON, appPackage, isHeader);

        String noAB = GeneralPreferences.getABTestVariation(ctxt);
        String isPromotion;
        // Same mapping as in launchDownloadsEvents, so Adjust's event_parameter_4 matches the
        // is_promotion value sent to Facebook and MAT.
        if(isHeader){
            isPromotion = "1";
        }
        else{
            isPromotion = "0";
        }
        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        // Example: with isHeader true, Adjust gets event_parameter_3 set to the HTML-encoded
        // package, event_parameter_4 set to "1", event_parameter_5 set to the country code and
        // event_parameter_6 set to the A/B variation. Any of the last two is dropped if empty.
        buildAdjustEvent(ctxt, EVENT_NAME_CLICK_DOWNLOAD_BUTTON, ctxt.getString(R.string.adjust_taldavia_click_download_button), TextUtils.htmlEncode(appPackage), isPromotion, uniqueCode, noAB);
        // Google Analytics receives the raw package name, not the HTML-encoded one.
        GoogleAnalyticsTools.sendEvent(noAB, EVENT_NAME_CLICK_DOWNLOAD_BUTTON, appPackage);
    }

    public static void logDownloadedApp(@NonNull Context ctxt, @NonNull String appPackage, boolean isHeader){
        launchDownloadsEvents(ctxt, EVENT_NAME_APP_DOWNLOADED, appPackage, isHeader);

        String isPromotion;
        if(isHeader){
            isPromotion ="1";
        }
        else{
            isPromotion ="0";
        }
        String noAB = GeneralPreferences.getABTestVariation(ctxt);
        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        // Parameter layout is the same as for the download-click event: package, promotion flag,
        // country code, A/B variation.
        buildAdjustEvent(ctxt, EVENT_NAME_APP_DOWNLOADED, ctxt.getString(R.string.adjust_taldavia_app_downloaded), TextUtils.htmlEncode(appPackage), isPromotion, uniqueCode, noAB);
        GoogleAnalyticsTools.sendEvent(noAB, EVENT_NAME_APP_DOWNLOADED, appPackage);
    }

    public static void logOpen(@NonNull Context ctxt, @NonNull String appPackage){

        String noAB = GeneralPreferences.getABTestVariation(ctxt);
        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        // Sent through buildSimpleEventWithStoreId, so outside the canada flavor the open event
        // goes to Facebook but not MAT.
        buildSimpleEventWithStoreId(ctxt, EVENT_NAME_OPEN, appPackage);
        // The "" for parameter 4 means open events carry no event_parameter_4 in Adjust.
        buildAdjustEvent(ctxt, EVENT_NAME_OPEN, ctxt.getString(R.string.adjust_taldavia_open), TextUtils.htmlEncode(appPackage), "", uniqueCode, noAB);
        // Here the Google Analytics label is the stored Google ad id rather than the package name.
        GoogleAnalyticsTools.sendEvent(noAB, EVENT_NAME_OPEN, GeneralPreferences.getGoogleAdId(ctxt));
    }

    //Send gift prompt
    public static void logGiftPrompt(@NonNull Context ctxt){

        String uniqueCode;
        // Only the country code is passed on as an optional Adjust parameter, so just
        // event_parameter_5 is added; this event is not sent to Google Analytics.
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_GIFT_PROMPT);
        buildAdjustEvent(ctxt, EVENT_NAME_GIFT_PROMPT, ctxt.getString(R.string.adjust_taldavia_gift_prompt), "", "", uniqueCode, "");
    }

    //Send notification first click
    public static void logGiftNotificationClick(@NonNull Context ctxt){

        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_GIFT_NOTIFICATION_CLICK);
        buildAdjustEvent(ctxt, EVENT_NAME_GIFT_NOTIFICATION_CLICK, ctxt.getString(R.string.adjust_taldavia_gift_notification_click), "", "", uniqueCode, "");
        // Google Analytics gets an empty first argument and a null label for this event.
        GoogleAnalyticsTools.sendEvent("", EVENT_NAME_GIFT_NOTIFICATION_CLICK, null);
    }

    //Send Unlock gift
    public static void logGiftUnlock(@NonNull Context ctxt, @NonNull MobileAppTracker mat, int quantite){
        // Builds the Facebook and MAT calls inline instead of using buildSimpleEvent, so the
        // flavor check does not apply. The MAT tracker comes from the caller rather than getMAT.
        String date = DateTools.formatTimestampDatetime(System.currentTimeMillis());
        String googleAdId = GeneralPreferences.getGoogleAdId(ctxt);
        String firstLaunchDate = DateTools.formatTimestampDatetime((GeneralPreferences.getFirstLaunchDate(ctxt)));
        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        //SEND TO FACEBOOK
        AppEventsLogger logger = AppEventsLogger.newLogger(ctxt);
        Bundle parameters = new Bundle();
        parameters.putString(EVENT_PARAM_DATE, date);
        parameters.putString(EVENT_PARAM_GAID, googleAdId);
        parameters.putString(EVENT_PARAM_FIRST_LAUNCH_DATE, firstLaunchDate);
        // The int is turned into text, so 3 becomes "3"; the same text fills the MAT item slot and
        // Adjust's event_parameter_3.
        parameters.putString(EVENT_PARAM_FACEBOOK_INVITES_SENT, ""+quantite);
        logger.logEvent(EVENT_NAME_GIFT_UNLOCK, parameters);

        MATEventItem item = new MATEventItem(
                EVENT_NAME_GIFT_UNLOCK,
                1,
                0,
                0,
                date,
                googleAdId,
                ""+quantite,
                "",
                firstLaunchDate
        );
        // Uses the caller's tracker as passed; nothing here re-initialises it, unlike the getMAT
        // path.
        mat.measureAction(EVENT_NAME_GIFT_UNLOCK, item);

        // A count of 0 still gives "0", which is not empty, so event_parameter_3 is always present
        // for this event.
        buildAdjustEvent(ctxt, EVENT_NAME_GIFT_UNLOCK, ctxt.getString(R.string.adjust_taldavia_gift_unlock), ""+quantite, "", uniqueCode, "");
        GoogleAnalyticsTools.sendEvent("", EVENT_NAME_GIFT_UNLOCK, null);
    }

    //Send  Rater open
    public static void logRaterDisplay(@NonNull Context ctxt){

        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_RATER_DISPLAY);
        // No Google Analytics call follows for the rater display event, unlike rate, later and
        // never.
        buildAdjustEvent(ctxt, EVENT_NAME_RATER_DISPLAY, ctxt.getString(R.string.adjust_taldavia_rater_display), "", "", uniqueCode, "");
    }

    //Send Rater rate
    public static void logRaterRate(@NonNull Context ctxt){

        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_RATER_RATE);
        buildAdjustEvent(ctxt, EVENT_NAME_RATER_RATE, ctxt.getString(R.string.adjust_taldavia_rater_rate), "", "", uniqueCode, "");
        // The rater events pass "" as the label where the gift and Google+ click events pass null.
        GoogleAnalyticsTools.sendEvent("", EVENT_NAME_RATER_RATE, "");
    }

    //Send Rater later
    public static void logRaterLater(@NonNull Context ctxt){

        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_RATER_LATER);
        buildAdjustEvent(ctxt, EVENT_NAME_RATER_LATER, ctxt.getString(R.string.adjust_taldavia_rater_later), "", "", uniqueCode, "");
        GoogleAnalyticsTools.sendEvent("", EVENT_NAME_RATER_LATER, "");
    }

    //Send Rater Never
    public static void logRaterNever(@NonNull Context ctxt){

        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_RATER_NEVER);
        buildAdjustEvent(ctxt, EVENT_NAME_RATER_NEVER, ctxt.getString(R.string.adjust_taldavia_rater_never), "", "", uniqueCode, "");
        GoogleAnalyticsTools.sendEvent("", EVENT_NAME_RATER_NEVER, "");
    }

    //Google Plus message prompt
    public static void logGooglePlusPrompt(@NonNull Context ctxt){

        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_MESSAGE_GOOGLEPLUS_PROMPT);
        // The prompt goes to Facebook, MAT and Adjust only; the matching notification click also
        // goes to Google Analytics.
        buildAdjustEvent(ctxt, EVENT_NAME_MESSAGE_GOOGLEPLUS_PROMPT, ctxt.getString(R.string.adjust_taldavia_message_googleplus_prompt), "", "", uniqueCode, "");
    }

    //Google Plus message opening
    public static void logGooglePlusNotificationClick(@NonNull Context ctxt){

        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_MESSAGE_GOOGLEPLUS_NOTIFICATION_CLICK);
        buildAdjustEvent(ctxt, EVENT_NAME_MESSAGE_GOOGLEPLUS_NOTIFICATION_CLICK, ctxt.getString(R.string.adjust_taldavia_message_googleplus_notification_click), "", "", uniqueCode, "");
        GoogleAnalyticsTools.sendEvent("", EVENT_NAME_MESSAGE_GOOGLEPLUS_NOTIFICATION_CLICK, null);
    }

    //Poll prompt
    public static void logPollPrompt(@NonNull Context ctxt){

        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_POLL_PROMPT);
        // None of the three poll events is sent to Google Analytics; each goes only to Facebook,
        // MAT and Adjust with the country code as event_parameter_5.
        buildAdjustEvent(ctxt, EVENT_NAME_POLL_PROMPT, ctxt.getString(R.string.adjust_taldavia_poll_prompt), "", "", uniqueCode, "");

    }

    //Poll opening
    public static void logPollNotificationClick(@NonNull Context ctxt){

        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_POLL_NOTIFICATION_CLICK);
        buildAdjustEvent(ctxt, EVENT_NAME_POLL_NOTIFICATION_CLICK, ctxt.getString(R.string.adjust_taldavia_poll_notification_click), "", "", uniqueCode, "");


    }

    //Poll Submit (confirm)
    public static void logPollSubmit(@NonNull Context ctxt){

        String uniqueCode;
        uniqueCode = LocaleTools.getTaldaviaCountryCode(ctxt);

        buildSimpleEvent(ctxt, EVENT_NAME_POLL_SUBMIT);
        buildAdjustEvent(ctxt, EVENT_NAME_POLL_SUBMIT, ctxt.getString(R.string.adjust_taldavia_poll_submit), "", "", uniqueCode, "");


    }
}
