/*
 * Collects device and user details through the setters and turns them into an org.json JSONObject.
 * Jackson first writes each field as JSON text under its @JsonProperty name, and that text is then
 * parsed back into a JSONObject.
 */
package com.taldavia.taldavia.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app tells the user-data server about this device and user.
 */
public class UserData {

    @JsonProperty("registration_id")
    private String registrationId;

    @JsonProperty("google_ad_id")
    private String googleAdId;

    @JsonProperty("limit_ad_tracking")
    private boolean limitAdTracking;

    @JsonProperty("app_id")
    private String appId;

    @JsonProperty("app_version")
    private String appVersion;

    /**
     * The country value goes out under the key "lang", while language has its own "language" key.
     */
    @JsonProperty("lang")
    private String country;

    @JsonProperty("language")
    private String language;

    @JsonProperty("brand")
    private String brand;

    @JsonProperty("model")
    private String model;

    @JsonProperty("sdk_version")
    private int sdkVersion;

    /**
     * A new ObjectMapper is built on each call. Jackson includes nulls by default, so unset
     * strings come out as JSON null, with limitAdTracking false and sdkVersion 0. A Jackson
     * failure throws JsonProcessingException, and a parse failure throws JSONException.
     */
    public JSONObject toJSONObject() throws JSONException, JsonProcessingException {
        return new JSONObject(new ObjectMapper().writeValueAsString(this));
    }

    public void setRegistrationId(String registrationId) { this.registrationId = registrationId; }
    public void setGoogleAdId(String googleAdId) { this.googleAdId = googleAdId; }
    public void setLimitAdTracking(boolean limitAdTracking) { this.limitAdTracking = limitAdTracking; }
    public void setAppId(String appId) { this.appId = appId; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setCountry(String country) { this.country = country; }
    public void setLanguage(String language) { this.language = language; }
    public void setBrand(String brand) { this.brand = brand; }
    public void setModel(String model) { this.model = model; }
    public void setSdkVersion(int sdkVersion) { this.sdkVersion = sdkVersion; }
}
