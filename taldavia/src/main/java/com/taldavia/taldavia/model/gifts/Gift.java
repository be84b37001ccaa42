/*
 * Gift is filled from JSON through Jackson's @JsonProperty names and passed between Android
 * components as a Parcelable. The unlocked flag is not part of the JSON: it is set locally through
 * setUnlocked, yet still travels in the parcel. GiftComparator orders gifts by the order field,
 * which has no getter.
 */
package com.taldavia.taldavia.model.gifts;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;

/**
 * A paid app given for free once the user has invited enough friends. Gifts unlock one after the
 * other in their order, each waitTime days after the previous unlock.
 */
public class Gift implements Parcelable {

    @JsonProperty("order")
    private int order;

    @JsonProperty("bundle_name")
    private String bundleName;

    @JsonProperty("app_name")
    private String appName;

    @JsonProperty("icon")
    private String appIcon;

    @JsonProperty("price")
    private float price;

    @JsonProperty("wait_days")
    private int waitTime;

    @JsonProperty("custom_download_link")
    private String customDownloadUrl;

    // Local state, from the stored unlock dates
    @JsonIgnore
    private boolean unlocked;

    /**
     * Sorts the gifts in their unlock order.
     */
    public static class GiftComparator implements Comparator<Gift> {
        @Override
        public int compare(Gift g1, Gift g2) {
            // The values are compared directly instead of subtracted, so equal orders give 0. For
            // example, orders 2 and 5 give -1, and 5 and 2 give 1.
            return g1.order < g2.order ? -1 : g1.order > g2.order ? 1 : 0;
        }
    }

    public Gift() {}

    /**
     * The fields are read in exactly the order writeToParcel writes them. Changing one side
     * without the other shifts every later value.
     */
    protected Gift(Parcel in) {
        order = in.readInt();
        bundleName = in.readString();
        appName = in.readString();
        appIcon = in.readString();
        price = in.readFloat();
        waitTime = in.readInt();
        customDownloadUrl = in.readString();
        // The flag travels as a single byte, and any non-zero byte reads back as true.
        unlocked = in.readByte() != 0;
    }

    public String getBundleName() { return bundleName; }

    public String getAppName() { return appName; }

    public String getAppIcon() { return appIcon; }

    public float getPrice() { return price; }

    public int getWaitTime() { return waitTime; }

    public String getCustomDownloadUrl() { return customDownloadUrl; }

    @JsonIgnore
    public boolean isUnlocked() { return unlocked; }

    @JsonIgnore
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(order);
        dest.writeString(bundleName);
        dest.writeString(appName);
        dest.writeString(appIcon);
        dest.writeFloat(price);
        dest.writeInt(waitTime);
        dest.writeString(customDownloadUrl);
        dest.writeByte((byte) (unlocked ? 1 : 0));
    }

    /**
     * Android finds this CREATOR field by reflection when it rebuilds a Gift from a parcel.
     */
    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
