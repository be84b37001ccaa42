package com.taldavia.core.preferences;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taldavia.core.AdminConfiguration;
import com.taldavia.core.tools.DateTools;
import com.taldavia.core.tools.LogUtils;
import com.taldavia.nativeo.Offer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the app's flags and values in four named stores built by one builder. Most entries live in
 * general_config. Referrals per store id live in section_preferences, and the day stamp for each
 * notification lives in notification_preferences. The store named by PREFERENCES_CONFIG is only
 * touched by deleteKey, clear and deletePreferencesKey.
 */
public class GeneralPreferences implements TaldaviaPreference {

    public static final String GENERAL_CONFIG = "general_config";
    /**
     * A flag indicating that Gcm should be updated.
     */
    protected static final String PREFS_GCM_SHOULD_UPDATE = "gcm_should_update";
    /**
     * Last known registration id that was sent by GCM.
     * Could be empty {@link String} if no registration id was saved.
     */
    protected static final String PREFS_GCM_REGISTRATION_ID = "gcm_registration_id";
    /**
     * Name of the app's default preferences file
     */
    protected static final String PREFERENCES_CONFIG = "com.taldavia.appoftheday2015_preferences";
    /**
     * Flag for the auto open type
     */
    protected static final String PREFS_AUTO_OPEN_TYPE = "prefs_auto_open_type";
    protected static final String PREFS_REQUEST_PERMISSION = "pref_request_permission";
    /**
     * The selected store country.
     */
    public static final String PREFS_COUNTRY = "country";
    /**
     * Flag for knowing if the switcher was already shown
     */
    protected static final String PREFS_COUNTRY_SWITCHER_ALREADY_SHOWN = "country_switcher_already_shown";
    protected static final String PREFS_COUNTRY_GEO_IP_SWITCHER_ALREADY_SHOWN = "country_geo_ip_switcher_already_shown";
    /**
     * Flag for knowing if the tutorial was already shown
     */
    protected static final String PREFS_TUTORIAL_ALREADY_SHOWN = "tutorial_already_shown";
    /**
     * Flag for knowing if the tutorial was already finished
     */
    protected static final String PREFS_TUTORIAL_ALREADY_FINISHED = "tutorial_already_finished";
    /**
     * Last stored tracking properties
     */
    protected static final String PREFS_TRACKING_PROPERTIES = "tracking_properties";
    protected static final String PREFS_LIMITED_AD_TRACKING = "limited_ad_tracking";
    protected static final String PREFS_SNACKBAR_SHOWN = "is_reengagement_snackbar_shown";
    protected static final String PREFS_REENGAGEMENT_PIN = "is_reengagement_pin";
    protected static final String PREFS_LAST_CTA_DATE = "last_cta_date";
    protected static final String PREFS_DATE_FIRSTLAUNCH = "date_firstlaunch";
    protected static final String PREFS_DATE_LAST_REFRESH = "date_last_refresh";
    public static final String PREFS_LAST_SHOWN_OFFER = "last_shown_offer";
    public static final String PREFS_LAST_SHOWN_OFFER_DATE = "last_shown_offer_date";
    protected static final String PREFS_LAST_DL_STD_OFFER = "nativeo_last_dl_std_offer";
    protected static final String PREFS_REMINDER_AFTER_DOWNLOAD_MESSAGE = "reminder_after_download_message";
    protected static final String PREFS_GCM_LAST_PUSH_DATE = "pref_gcm_last_push_date";
    protected static final String PREFS_PARSE_LAST_PUSH_DATE = "pref_parse_last_push_date";
    protected static final String PREFS_LAST_ALARM_OUR_SELECTION = "last_alarm_our_selection";
    protected static final String PREFS_INSTALL_REFERRER = "install_referrer";
    protected static final String PREFS_LAST_REFERRAL = "last_referral";
    protected static final String PREFS_NB_LOCAL_EVENT = "nb_local_event";
    /**
     * Standart-offer id.
     */
    protected static final String PREFS_STD_OFFER_ID = "std_offer_id";
    /**
     * Flag to indicate if the interstitielles were already shown
     */
    protected static final String PREFS_INTERSTITIELLES_SHOWN = "prefs_interstitielles_shown";
    protected static final String PREFS_OURSELECTION_INTERSTITIEL_SHOWN = "prefs_ourselection_interstitiel_shown";
    protected static final String PREFS_ESSENTIALS_INTERSTITIEL_SHOWN = "prefs_essentials_interstitiel_shown";
    /**
     * Last registered version
     */
    protected static final String PREFS_REGISTERED_VERSION = "registered_version";

    /**
     * Flag to indicate if all offers were already shown
     */
    protected static final String PREFS_IS_ALL_OFFERS_SHOWN = "is_all_offers_shown";
    protected static final String PREFS_NETWORK_STATE = "network_state";
    protected static final String PREFS_AB_TEST_VARIATION = "ab_test_variation";
    public static final String PREFS_OPENINGS_COUNT = "openings_count";
    protected static final String PREFS_IS_AUTO_OPEN_ACTIVATED = "is_auto_open_activated";
    /**
     * Second open ? false by default
     */
    protected static final String PREFS_SECOND_OPEN = "prefs_second_open";
    /**
     * GCM push messages received, stored as a JSON array
     */
    protected static final String PREFS_GCM_LAST_PUSH_RECEIVED = "pref_last_push_received";
    protected static final String PREFS_PARSE_LAST_PUSH_ID_RECEIVED = "prefs_last_push_id_received";
    /**
     * Google advertising id
     */
    protected static final String PREFS_GAID = "google_ad_id";
    /**
     * Flag to show sharing to Facebook
     */
    protected static final String PREFS_SHOW_SHARING_TO_FACEBOOK = "prefs_show_sharing_to_facebook";
    /**
     * Piggy money
     */
    protected static final String PREFS_PIGGY_AMOUNT = "piggy";
    protected static final String SECTION_PREFERENCES = "section_preferences";
    protected static final String PREFS_NOTIFICATIONS_VIBRATIONS_ENABLED = "pref_key_vibration_push";
    protected static final String PREFS_NOTIFICATIONS_DISPLAYED = "pref_key_display_push";
    protected static final String NOTIFICATION_PREFERENCES = "notification_preferences";
    protected final AbstractPreference general;
    protected final AbstractPreference preferencesConfig;
    protected final AbstractPreference sectionConfig;
    protected final AbstractPreference notificationPref;

    /**
     * Uses the shared-preference builder. The other constructor accepts any
     * AbstractPreference.Builder.
     */
    public GeneralPreferences(@NonNull final Context ctxt) {
        this(new AbstractSharedPreferenceImpl.Builder(ctxt));
    }

    /**
     * All four stores come from the same builder, so they share one backing implementation.
     */
    public GeneralPreferences(@NonNull AbstractPreference.Builder prefsBuilder) {
        general = prefsBuilder.build(GENERAL_CONFIG);
        preferencesConfig = prefsBuilder.build(PREFERENCES_CONFIG);
        sectionConfig = prefsBuilder.build(SECTION_PREFERENCES);
        notificationPref = prefsBuilder.build(NOTIFICATION_PREFERENCES);
    }

    /**
     * The same key name may exist in more than one store, so it is removed from all four.
     */
    public void deleteKey(final String key) {
        general.deleteKey(key);
        preferencesConfig.deleteKey(key);
        sectionConfig.deleteKey(key);
        notificationPref.deleteKey(key);
    }

    public boolean getPrefsAutoOpenType() {
        return general.getBoolean(PREFS_AUTO_OPEN_TYPE, false);
    }

    public void setPrefsAutoOpenType(final boolean bool) {
        general.putBoolean(PREFS_AUTO_OPEN_TYPE, bool);
    }

    public boolean getPrefsShowSharingFacebook() {
        return general.getBoolean(PREFS_SHOW_SHARING_TO_FACEBOOK, false);
    }

    public void setPrefsShowSharingFacebook(final boolean bool) {
        general.putBoolean(PREFS_SHOW_SHARING_TO_FACEBOOK, bool);
    }

    public void setNetworkState(final String state) {
        general.putString(PREFS_NETWORK_STATE, state);
    }

    public String getNetworkState() {
        return general.getString(PREFS_NETWORK_STATE, "YOLO");
    }

    public boolean isRequestPermission() {
        return general.getBoolean(PREFS_REQUEST_PERMISSION, false);
    }

    public void setIsRequestPermission() {
        general.putBoolean(PREFS_REQUEST_PERMISSION, true);
    }

    /**
     * @return the registered version, 0 if none
     */
    public int getRegisteredVersion() {
        // 0 also covers a fresh install, so a real version of 0 cannot be told apart from none
        // stored.
        return general.getInt(PREFS_REGISTERED_VERSION, 0);
    }

    /**
     * Called to remember a version value
     *
     * @param version
     */
    public void setRegisteredVersion(final int version) {
        general.putInt(PREFS_REGISTERED_VERSION, version);
    }

    public boolean isAllOfferShown() {
        return general.getBoolean(PREFS_IS_ALL_OFFERS_SHOWN, false);
    }

    public void setAllOfferShown(final boolean isAllOfferShown) {
        general.putBoolean(PREFS_IS_ALL_OFFERS_SHOWN, isAllOfferShown);
    }

    /**
     * @return the current ABTestVariation as String
     */
    public String getABTestVariation() {
        // Returns the raw JSON text of all tests, or the empty string when none are set.
        return general.getString(PREFS_AB_TEST_VARIATION, "");
    }

    /**
     * @return the current ABTestVariation as JsonObject
     */
    public JsonObject getABTestVariationAsJson() {
        String jsonString = general.getString(PREFS_AB_TEST_VARIATION, "");
        final JsonParser parser = new JsonParser();
        JsonObject jsonObject;
        // A missing value reads as the empty string, which is treated as no tests at all rather
        // than parsed.
        if (jsonString.isEmpty()) {
            jsonObject = new JsonObject();
        } else {
            // Gson throws when the stored text is not valid JSON. The cast fails with
            // ClassCastException when it is valid JSON but not an object, such as an array.
            jsonObject = (JsonObject) parser.parse(jsonString);
        }
        return jsonObject;
    }

    /**
     * Sets the variation of a single AB test
     */
    public void setABTestVariation(final String abTestName, final String variation) {
        // The stored object is reread on each call, so other tests are kept and only abTestName is
        // added or replaced. For example, {"a":"1"} with ("b","2") becomes {"a":"1","b":"2"}.
        JsonObject jsonObject = getABTestVariationAsJson();
        jsonObject.addProperty(abTestName, variation);
        general.putString(PREFS_AB_TEST_VARIATION, jsonObject.toString());
    }

    /**
     * Merges the given variations into the stored ABTestVariation
     *
     * @param newVal
     */
    public void setABTestVariation(JsonObject newVal) {
        JsonObject jsonObject = getABTestVariationAsJson();
        // Keys from newVal overwrite stored keys of the same name, and stored keys absent from
        // newVal are kept. For example, {"a":"1"} merged with {"a":"2","b":"3"} gives
        // {"a":"2","b":"3"}.
        for (Map.Entry<String, JsonElement> e : newVal.entrySet()) {
            jsonObject.add(e.getKey(), e.getValue());
        }
        general.putString(PREFS_AB_TEST_VARIATION, jsonObject.toString());
    }

    /**
     * Returns the last known GcmRegistrationId. Could be empty {@link String} if no registrationId
     * was set.
     *
     * @return the registered id
     */
    public String getGcmRegistrationId() {
        // The empty string means no registration id was saved.
        return general.getString(PREFS_GCM_REGISTRATION_ID, "");
    }

    /**
     * Saves this registrationId.
     *
     * @param registrationId the registration id to store.
     */
    public void setGcmRegistrationId(final String registrationId) {
        general.putString(PREFS_GCM_REGISTRATION_ID, registrationId);
    }

    /**
     * Should the GCM tokens should be update?
     *
     * @return <tt>true</tt> if we need a refresh, <tt>false</tt> otherwise.
     */
    public boolean getGcmShouldUpdate() {
        return general.getBoolean(PREFS_GCM_SHOULD_UPDATE, false);
    }

    /**
     * Sets whether the GCM tokens should be updated.
     *
     * @param shouldUpdate <tt>true</tt> if a refresh is needed.
     */
    public void setGcmShouldUpdate(final boolean shouldUpdate) {
        general.putBoolean(PREFS_GCM_SHOULD_UPDATE, shouldUpdate);
    }

    /**
     * Get currently available PiggyAmount
     *
     * @return piggy amount
     * @deprecated
     */
    @Deprecated
    public float getPiggyAmount() {
        return general.getFloat(PREFS_PIGGY_AMOUNT, 0);
    }

    /**
     * Set Piggy amount
     *
     * @deprecated
     */
    @Deprecated
    public void setPiggyAmount(float amount) {
        general.putFloat(PREFS_PIGGY_AMOUNT, amount);
    }

    /**
     * This method could be used to increase the amount of available piggy
     *
     * @param amount
     * @deprecated
     */
    @Deprecated
    public void addPiggyAmount(float amount) {
        // Read then write. A missing amount starts at 0, so 2.5 stored plus 1.5 gives 4.0.
        float piggy = general.getFloat(PREFS_PIGGY_AMOUNT, 0);
        general.putFloat(PREFS_PIGGY_AMOUNT, piggy + amount);
    }

    /**
     * @return first launch time
     */
    public Long getFirstLaunchDate() {
        // 0 means the first launch was never recorded. Each call to setFirstLaunchDate overwrites
        // the value with the current time.
        return general.getLong(PREFS_DATE_FIRSTLAUNCH, 0);
    }

    /**
     * Stores the current time as first launch date
     */
    public void setFirstLaunchDate() {
        // This is wall-clock time in milliseconds since the epoch, so a later call replaces the
        // earlier value.
        final long dateFirstLaunch = System.currentTimeMillis();
        general.putLong(PREFS_DATE_FIRSTLAUNCH, dateFirstLaunch);
    }

    /**
     * @return last refresh time
     */
    public Long getLatestRefreshDate() {
        // 0 means no refresh was ever recorded.
        return general.getLong(PREFS_DATE_LAST_REFRESH, 0);
    }

    /**
     * Stores the current time as last refresh date
     */
    public void setLatestRefreshDate() {
        final long dateLastRefresh = System.currentTimeMillis();
        general.putLong(PREFS_DATE_LAST_REFRESH, dateLastRefresh);
    }

    /**
     * @return bundle id of last shown offer
     */
    public String getLatestShownOffer() {
        return general.getString(PREFS_LAST_SHOWN_OFFER, "");
    }

    /**
     * @param bundleName last shown offer bundle id to store
     */
    public void setLatestShownOffer(String bundleName) {
        general.putString(PREFS_LAST_SHOWN_OFFER, bundleName);
    }

    /**
     * @return date of last shown offer
     */
    public String getLatestShownOfferDate() {
        return general.getString(PREFS_LAST_SHOWN_OFFER_DATE, "");
    }

    /**
     * @param date last shown offer date to store
     */
    public void setLatestShownOfferDate(String date) {
        // The date is stored as the given string. No format is checked here.
        general.putString(PREFS_LAST_SHOWN_OFFER_DATE, date);
    }


    /**************** Second open begin **************/
    public boolean isSecondOpen() {
        return general.getBoolean(PREFS_SECOND_OPEN, false);
    }

    public void setSecondOpen(boolean bool) {
        general.putBoolean(PREFS_SECOND_OPEN, bool);
    }

    /**
     * Read the openings count for this user.
     *
     * @return the number of time this user open the app
     */
    public int getOpeningsCount() {
        return general.getInt(PREFS_OPENINGS_COUNT, 0);
    }

    /**
     * Increase this user openings count.
     */
    public void addOpeningsCount() {
        // Read then write. A missing count reads as 0, so the first call stores 1.
        final int actualCount = getOpeningsCount();
        general.putInt(PREFS_OPENINGS_COUNT, actualCount + 1);
    }

    public void setOpeningsCount(int i) {
        general.putInt(PREFS_OPENINGS_COUNT, i);
    }
    /**************** Second open end **************/

    /**
     * Get GoogleAdID, the admin configured one if set
     *
     * @return Google AdID
     */
    public String getGoogleAdId() {
        // A non-null admin value wins even when it is empty. The stored GAID is neither read nor
        // changed in that case.
        return AdminConfiguration.getInstance().customGAID != null
                ? AdminConfiguration.getInstance().customGAID
                : general.getString(PREFS_GAID, "");
    }

    /**
     * Set GoogleAdID
     *
     * @param gaid gaid received
     */
    public void setGoogleAdId(final String gaid) {
        general.putString(PREFS_GAID, gaid);
    }

    /**
     * @return <code>true</code> if the Tutorial has already be done
     */
    public boolean isTutorialFinished() {
        return general.getBoolean(PREFS_TUTORIAL_ALREADY_FINISHED, false);
    }

    /**
     * Sets if the user has completed the Tutorial
     */
    public void setTutorialFinished(boolean isFinished) {
        general.putBoolean(PREFS_TUTORIAL_ALREADY_FINISHED, isFinished);
    }

    /**
     * Returns the TrackingProperties as JSON-String.
     */
    public String getTrackingProperties() {
        return general.getString(PREFS_TRACKING_PROPERTIES, "");
    }

    /**
     * Stores the newly received JSON-String of TrackingProperties.
     */
    public void setTrackingProperties(final String trackingProperties) {
        general.putString(PREFS_TRACKING_PROPERTIES, trackingProperties);
    }

    /**
     * Is limited Ad tracking enabled
     * @return <code>true</code> if Ad tracking limited enabled
     */
    public boolean isLimitAdTrackingEnabled() {
        return general.getBoolean(PREFS_LIMITED_AD_TRACKING, false);
    }

    /**
     * Stores if user has denied Ad tracking
     *
     * @param isLAT <code>true</code> if Adtracking denied
     */
    public void setLimitAdTracking(boolean isLAT) {
        general.putBoolean(PREFS_LIMITED_AD_TRACKING, isLAT);
    }

    /**
     * @return <code>true</code> if the Tutorial has already been shown
     */
    public boolean isTutorialAlreadyShown() {
        return general.getBoolean(PREFS_TUTORIAL_ALREADY_SHOWN, false);
    }

    /**
     * As the Tutorial is shown .. remember it!
     */
    public void setTutorialAlreadyShown() {
        general.putBoolean(PREFS_TUTORIAL_ALREADY_SHOWN, true);
    }

    /**
     * As the Tutorial is shown .. remember it!
     */
    public void setTutorialAlreadyShown(boolean value) {
        general.putBoolean(PREFS_TUTORIAL_ALREADY_SHOWN, value);
    }

    /**
     * @return <code>true</code> if the Country-Switcher was already shown
     */
    public boolean isCountrySwitcherAlreadyShown() {
        return general.getBoolean(PREFS_COUNTRY_SWITCHER_ALREADY_SHOWN, false);
    }

    /**
     * As the Switcher is shown with success .. remember it!
     */
    public void setCountrySwitcherAlreadyShown() {
        general.putBoolean(PREFS_COUNTRY_SWITCHER_ALREADY_SHOWN, true);
    }

    /**
     * @return <code>true</code> if the Country-Geo_Ip-Switcher was already shown
     */
    public boolean isCountryGeoIpSwitcherAlreadyShown() {
        return general.getBoolean(PREFS_COUNTRY_GEO_IP_SWITCHER_ALREADY_SHOWN, false);
    }

    /**
     * As the Switcher is shown with success .. remember it!
     */
    public void setCountryGeoIpSwitcherAlreadyShown() {
        general.putBoolean(PREFS_COUNTRY_GEO_IP_SWITCHER_ALREADY_SHOWN, true);
    }

    /**
     * @return The current store country (e.g. fr,us). Empty if never set
     */
    public String getCountry() {
        // The empty string means no country has been chosen yet.
        return general.getString(PREFS_COUNTRY, "");
    }

    /**
     * Change the country to browse in a new context
     *
     * @param country The new country to use
     */
    public void setCountry(final String country) {
        general.putString(PREFS_COUNTRY, country);
    }

    /**
     * This method is used to verify if a GCM notification has already been sent once or not.
     * This method based on the lastGCMPushDate and the lastGCMPushReceived to decide whether or not the mean Notification has already been sent.
     * @param notificationContent {@link String} the notification being processed
     */
    public boolean hasGCMNotificationMessageBeenSent(String notificationContent) {
        // A date of 0 means no push was ever stamped, so nothing counts as already sent. Entries
        // from a previous day are ignored because of the isSameDay check.
        if (getLastGCMPushDate() != 0
                && DateTools.isSameDay(System.currentTimeMillis(), getLastGCMPushDate())) {
            try {
                String jsonString = getLastGCMPushReceived();
                // An empty stored string makes this constructor throw a JSONException. That lands
                // in the catch, so the method returns false instead of failing.
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Matching is on the whole message text, so the same payload sent twice on one
                    // day is reported as already sent.
                    if (jsonArray.getString(i).equals(notificationContent)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                LogUtils.e("GeneralPreferences", e.getMessage());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * This method is used to verify if a Parse notification has already been sent once or not.
     * This method based on the lastParsePushDate and the lastParsePushIdReceived to decide whether or not the mean Notification has already been sent.
     * @param notificationId the notification unique id being processed
     */
    public boolean hasParseNotificationIdBeenSent(int notificationId) {
        if (getLastParsePushDate() != 0
                && DateTools.isSameDay(System.currentTimeMillis(), getLastParsePushDate())) {
            try {
                String jsonString = getLastParsePushIdReceived();
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-numeric element makes getInt throw. That ends the whole lookup with
                    // false, even if a later element would have matched.
                    if (jsonArray.getInt(i) == notificationId) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                LogUtils.e("GeneralPreferences", e.getMessage());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * @return {@link String} the pushes received, as a JSON array
     */
    public String getLastGCMPushReceived() {
        // The empty string means no push was recorded, and the readers handle it as an empty list.
        return general.getString(PREFS_GCM_LAST_PUSH_RECEIVED, "");
    }

    /**
     * Store {@link String} into the prefs
     *
     * @param pushMessage to be stored
     */
    public void setLastGCMPushReceived(@NonNull final String pushMessage) {
        try {
            final String jsonObjectString = getLastGCMPushReceived();
            final JSONArray jsonArray;
            // The existing list is kept only when it is non-empty and the last push date is today
            // or was never set. Otherwise a fresh array replaces it, dropping earlier days. The
            // push date is not stamped here, so setLastGCMPushDate decides which day the list
            // belongs to. For example, ["a"] stamped yesterday plus the push "b" is stored as
            // ["b"].
            if (!jsonObjectString.isEmpty() && (getLastGCMPushDate() == 0
                    || DateTools.isSameDay(System.currentTimeMillis(), getLastGCMPushDate()))) {
                jsonArray = new JSONArray(jsonObjectString);
                jsonArray.put(pushMessage);
            } else {
                jsonArray = new JSONArray();
                jsonArray.put(pushMessage);
            }
            // When the stored text does not parse as an array, the JSONException skips this write.
            // The old value stays in place and the error is only logged.
            general.putString(PREFS_GCM_LAST_PUSH_RECEIVED, jsonArray.toString());
        } catch (JSONException e) {
            LogUtils.e("GeneralPreferences", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @return {@link String} the push ids received, as a JSON array
     */
    public String getLastParsePushIdReceived() {
        // The empty string means no id was recorded, and the readers handle it as an empty list.
        return general.getString(PREFS_PARSE_LAST_PUSH_ID_RECEIVED, "");
    }

    /**
     * Store the push id into the prefs
     *
     * @param pushId to be stored
     */
    public void setLastParsePushIdReceived(final int pushId) {
        try {
            final String jsonObjectString = getLastParsePushIdReceived();
            final JSONArray jsonArray;
            // Same day rule as setLastGCMPushReceived, applied to the Parse id list and the Parse
            // push date. For example, [12] stamped today plus id 15 is stored as [12,15].
            if (!jsonObjectString.isEmpty() && (getLastParsePushDate() == 0
                    || DateTools.isSameDay(System.currentTimeMillis(), getLastParsePushDate()))) {
                jsonArray = new JSONArray(jsonObjectString);
                jsonArray.put(pushId);
            } else {
                jsonArray = new JSONArray();
                jsonArray.put(pushId);
            }
            general.putString(PREFS_PARSE_LAST_PUSH_ID_RECEIVED, jsonArray.toString());
        } catch (JSONException e) {
            LogUtils.e("GeneralPreferences", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @return the push date
     */
    public Long getLastGCMPushDate() {
        // 0 means no GCM push was ever stamped, and the duplicate checks treat that as nothing
        // sent.
        return general.getLong(PREFS_GCM_LAST_PUSH_DATE, 0);
    }

    /**
     * Store the current time as last push date
     */
    public void setLastGCMPushDate() {
        final long lastPushDate = System.currentTimeMillis();
        general.putLong(PREFS_GCM_LAST_PUSH_DATE, lastPushDate);
    }

    /**
     * @return the push date
     */
    public Long getLastParsePushDate() {
        // 0 means no Parse push was ever stamped.
        return general.getLong(PREFS_PARSE_LAST_PUSH_DATE, 0);
    }

    /**
     * Store the current time as last push date
     */
    public void setLastParsePushDate() {
        final long lastPushDate = System.currentTimeMillis();
        general.putLong(PREFS_PARSE_LAST_PUSH_DATE, lastPushDate);
    }

    /**
     * Sets the interstitielles shown flag.
     */
    public void setInterstitiellesShown() {
        general.putBoolean(PREFS_INTERSTITIELLES_SHOWN, true);
    }

    /**
     * @return true| a prior flag has confirmed the shown interstitiels
     */
    public boolean hasInterstitiellesBeenShown() {
        return general.getBoolean(PREFS_INTERSTITIELLES_SHOWN, false);
    }

    /**
     * Sets the our selection interstitiel shown flag.
     */
    public void setOurselectionInterstitielShown() {
        general.putBoolean(PREFS_OURSELECTION_INTERSTITIEL_SHOWN, true);
    }

    /**
     * @return true| a prior flag has confirmed the shown interstitiels
     */
    public boolean hasOurSelectionInterstitielBeenShown() {
        return general.getBoolean(PREFS_OURSELECTION_INTERSTITIEL_SHOWN, false);
    }

    /**
     * Sets the essentials interstitiel shown flag.
     */
    public void setEssentialsInterstitielShown() {
        general.putBoolean(PREFS_ESSENTIALS_INTERSTITIEL_SHOWN, true);
    }

    /**
     * @return true| a prior flag has confirmed the shown interstitiels
     */
    public boolean hasEssentialsInterstitielbeenShown() {
        return general.getBoolean(PREFS_ESSENTIALS_INTERSTITIEL_SHOWN, false);
    }

    /**
     * Sets all three interstitial flags. No setter here clears any of them again.
     */
    public void setAllInterstiellesShown() {
        setInterstitiellesShown();
        setOurselectionInterstitielShown();
        setEssentialsInterstitielShown();
    }

    /**
     * Should notifications trigger vibrations.
     *
     * @return <tt>true</tt> active Push, vibration.
     */
    public boolean isPushNotificationsVibrationsEnabled() {
        // Defaults to true, so vibration is on until the user turns it off.
        return general.getBoolean(PREFS_NOTIFICATIONS_VIBRATIONS_ENABLED, true);
    }

    /**
     * @param bool
     */
    public void setPushNotificationsVibrationsEnabled(boolean bool) {
        general.putBoolean(PREFS_NOTIFICATIONS_VIBRATIONS_ENABLED, bool);
    }

    /**
     * Should the GCM display notifications.
     *
     * @return <tt>true</tt> active Push.
     */
    public boolean isPushNotificationsEnabled() {
        // Defaults to true, so notifications show until the user turns them off.
        return general.getBoolean(PREFS_NOTIFICATIONS_DISPLAYED, true);
    }

    /**
     * @param bool
     */
    public void setPushNotificationsEnabled(boolean bool) {
        general.putBoolean(PREFS_NOTIFICATIONS_DISPLAYED, bool);
    }

    /**
     * Store the last referral of this installation
     *
     * @param referral store tag.
     */
    public void setLastReferral(final String referral) {
        general.putString(PREFS_LAST_REFERRAL, referral);
    }

    /**
     * Store the referral for the given store id
     *
     * @param storeId  key of the stored referral
     * @param referral referral to store
     */
    public void setLastAppDownloadedViaSectionAndReferral(@NonNull final String storeId, final String referral) {
        // These entries use their own store, so a store id can never clash with the fixed key
        // names in general_config.
        sectionConfig.putString(storeId, referral);
    }

    /**
     * @param storeId key of the stored referral
     * @return the stored referral, or empty if none
     */
    public String getLastAppDownloadedViaSectionAndReferral(@NonNull final String storeId) {
        // The empty string means no referral is recorded for this store id.
        return sectionConfig.getString(storeId, "");
    }

    /**
     * Preference auto open is activated or not
     */
    public boolean isAutoOpenActivated() {
        return general.getBoolean(PREFS_IS_AUTO_OPEN_ACTIVATED, false);
    }

    public void setIsAutoOpenActivated(boolean isAutoOpenActivated) {
        general.putBoolean(PREFS_IS_AUTO_OPEN_ACTIVATED, isAutoOpenActivated);
    }

    public boolean isReegagementSnackbarShown() {
        return general.getBoolean(PREFS_SNACKBAR_SHOWN, false);
    }

    public void setIsReeangagementSnackbarShown(boolean isShown) {
        general.putBoolean(PREFS_SNACKBAR_SHOWN, isShown);
    }

    public boolean isReegagementPin() {
        // Defaults to true when never set.
        return general.getBoolean(PREFS_REENGAGEMENT_PIN, true);
    }

    public void setIsReeangagementPin(boolean isPin) {
        general.putBoolean(PREFS_REENGAGEMENT_PIN, isPin);
    }

    /**
     * Store date of CTA clic
     * @param date {@link String}
     */
    public void setLastCTADate(@NonNull String date) {
        general.putString(PREFS_LAST_CTA_DATE, date);
    }

    /**
     * @return last clicked CTA date
     */
    public String getLastCTADate() {
        return general.getString(PREFS_LAST_CTA_DATE, "");
    }

    /**
     * @return stored date of alarm
     */
    public long getLastAlarmOurSelectionShown() {
        // 0 means the alarm was never recorded. The value is stored exactly as passed to the
        // setter.
        return general.getLong(PREFS_LAST_ALARM_OUR_SELECTION, 0);
    }

    public void setLastAlarmOurSelectionShown(long day) {
        general.putLong(PREFS_LAST_ALARM_OUR_SELECTION, day);
    }

    /**
     * @return last downloaded standart offer
     */
    public Offer getLatestDlStandartOffer() {
        Gson gson = new Gson();
        // Gson returns null for empty input, so this gives null when nothing was stored or after
        // removeLastDlStandartOffer.
        return gson.fromJson(general.getString(PREFS_LAST_DL_STD_OFFER, ""), Offer.class);
    }

    /**
     * @param offer last downloaded standart offer to store
     */
    public void setLatestDlStandartOffer(Offer offer) {
        Gson gson = new Gson();
        // A null offer is written as the JSON text null, which also reads back as null.
        general.putString(PREFS_LAST_DL_STD_OFFER, gson.toJson(offer));
    }

    /**
     * Removed last downloaded StandartOffer *
     */
    public void removeLastDlStandartOffer() {
        deleteGeneralKey(PREFS_LAST_DL_STD_OFFER);
    }

    /**
     * @return StandartOffer reminder *
     */
    public String getReminderAfterDownloadMessage() {
        return general.getString(PREFS_REMINDER_AFTER_DOWNLOAD_MESSAGE, "");
    }

    /**
     * @param message last reminder to store
     */
    public void setReminderAfterDownloadMessage(String message) {
        general.putString(PREFS_REMINDER_AFTER_DOWNLOAD_MESSAGE, message);
    }

    /**
     * @return standart offer id
     */
    public String getPrefsStdOfferId() {
        return general.getString(PREFS_STD_OFFER_ID, "");
    }

    /**
     * @param offerId current standart offer id
     */
    public void setPrefsStdOfferId(String offerId) {
        general.putString(PREFS_STD_OFFER_ID, offerId);
    }

    /**
     * @param installReferrer last Referral id
     */
    public void setInstallReferrer(int installReferrer) {
        general.putInt(PREFS_INSTALL_REFERRER, installReferrer);
    }

    /**
     * @return last referral, null if none
     */
    public String getLastReferral() {
        // Unlike most getters here, the fallback is null rather than the empty string, so callers
        // must handle null.
        return general.getString(PREFS_LAST_REFERRAL, null);
    }

    /**
     * @return Number of local events
     */
    public int getNBLocalEvent() {
        return general.getInt(PREFS_NB_LOCAL_EVENT, 0);
    }

    /**
     * Increments the number of local events
     */
    public void addNBLocalEvent() {
        // A missing count starts at 0. For example, three calls after a reset store 3.
        general.putInt(PREFS_NB_LOCAL_EVENT, general.getInt(PREFS_NB_LOCAL_EVENT, 0) + 1);
    }

    /**
     * Resets the number of local events
     */
    public void resetNBLocalEvent() {
        // Deleting the key rather than writing 0 makes getNBLocalEvent fall back to its default of
        // 0.
        general.deleteKey(PREFS_NB_LOCAL_EVENT);
    }

    /**
     * @return install referrer id, 0 if none
     */
    public int getInstallReferrer() {
        // 0 means no install referrer was stored.
        return general.getInt(PREFS_INSTALL_REFERRER, 0);
    }

    /**
     * Returns true if this notification id was already recorded today; otherwise records the
     * current time for it and returns false.
     *
     * @param id_name id stored internally for this notification
     */
    public boolean mustShowNotification(String id_name) {
        long now = System.currentTimeMillis();
        // The contains check is needed because the fallback passed to getLong is now. Without it,
        // an id that was never stored would read as stamped today and return true.
        if (notificationPref.contains(id_name)
                && DateTools.isSameDay(now, notificationPref.getLong(id_name, now))) {
            return true;
        }
        // This is reached only when the id is missing or was stamped on another day. It overwrites
        // the stamp, so the next call on the same day returns true. For example, a first call at
        // 09:00 returns false and a second call at 15:00 returns true.
        notificationPref.putLong(id_name, now);
        return false;
    }

    @Override
    public void clear() {
        // Wipes every store, including the referrals per store id and the notification day stamps,
        // not only general_config.
        general.clear();
        preferencesConfig.clear();
        sectionConfig.clear();
        notificationPref.clear();
    }

    /**
     * Only general_config is affected, unlike deleteKey, which clears the key from every store.
     */
    protected void deleteGeneralKey(final String key) {
        general.deleteKey(key);
    }

    protected void deletePreferencesKey(final String key) {
        preferencesConfig.deleteKey(key);
    }

    protected void deleteSectionKey(final String key) {
        sectionConfig.deleteKey(key);
    }

}
