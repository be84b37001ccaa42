/*
 * Device and app details sent by NetworkManager.sendUserData, with JSON keys set by
 * SerializedName.
 */
package com.taldavia.nativeo;

import com.google.gson.annotations.SerializedName;

final class UserData {

    String language;
    String brand;
    String model;
    String country;
    String manufacturer;
    @SerializedName("gaid")
    String googleAdId;
    @SerializedName("sdk_version")
    String sdkVersion;
    @SerializedName("package_name")
    String packageName;
    @SerializedName("package_sha1")
    String packageSha1;

    /**
     * Copies only the five device fields and leaves the ad id, SDK and package fields as they
     * were.
     */
    public void deviceInfo(DeviceInfo deviceInfo) {
        this.model = deviceInfo.model;
        this.brand = deviceInfo.brand;
        this.country = deviceInfo.country;
        this.language = deviceInfo.language;
        this.manufacturer = deviceInfo.manufacturer;
    }
}
