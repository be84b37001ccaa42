/*
 * Offer data received as JSON from the offer endpoint and passed between components as a
 * Parcelable. Gson fills the fields by their SerializedName keys, while writeToParcel and the
 * Parcel constructor write and read the same fields in the same order.
 */
package com.taldavia.nativeo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class Offer implements Parcelable {

    /**
     * Has no SerializedName, so Gson matches the key currentTime; NetworkManager.getOffer
     * overwrites it after parsing.
     */
    public long currentTime;

    @SerializedName("pictures")
    public List<Picture> screenshots;
    @SerializedName("theme_color")
    public String themeColor;
    @SerializedName("app_name")
    public String appName;
    public String description;
    public String icon;
    @SerializedName("custom_download_link")
    public String url;
    @SerializedName("campaign_inventory")
    public String source;
    @SerializedName("recommendation_id")
    public String recommendationId;
    @SerializedName("promo_id")
    public String promoId;
    @SerializedName("app_store_id")
    public String appStoreId;
    @SerializedName("campaign_offer_id")
    public int campaignOfferId;
    @SerializedName("end_offer_date")
    public long endOfferTime;
    @SerializedName("validity_time")
    public long validityTime;
    public String discount;
    @SerializedName("youtube_video_id")
    public String youtubeId;

    public Offer() {
    }

    /**
     * Reads must follow the order in writeToParcel exactly, so a new field has to be added at the
     * same position in both.
     */
    protected Offer(Parcel in) {
        // readList fills an existing list, so the list is created first, and Picture's class
        // loader lets it rebuild the Picture items.
        this.screenshots = new ArrayList<>();
        in.readList(this.screenshots, Picture.class.getClassLoader());
        this.themeColor = in.readString();
        this.appName = in.readString();
        this.description = in.readString();
        this.icon = in.readString();
        this.url = in.readString();
        this.source = in.readString();
        this.recommendationId = in.readString();
        this.promoId = in.readString();
        this.appStoreId = in.readString();
        this.campaignOfferId = in.readInt();
        this.endOfferTime = in.readLong();
        this.validityTime = in.readLong();
        this.discount = in.readString();
        this.youtubeId = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.screenshots);
        dest.writeString(this.themeColor);
        dest.writeString(this.appName);
        dest.writeString(this.description);
        dest.writeString(this.icon);
        dest.writeString(this.url);
        dest.writeString(this.source);
        dest.writeString(this.recommendationId);
        dest.writeString(this.promoId);
        dest.writeString(this.appStoreId);
        dest.writeInt(this.campaignOfferId);
        dest.writeLong(this.endOfferTime);
        dest.writeLong(this.validityTime);
        dest.writeString(this.discount);
        dest.writeString(this.youtubeId);
    }

    /**
     * Required by Parcelable; Intent.getParcelableExtra relies on it, as in
     * NativeoInstallReceiver.
     */
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
}
