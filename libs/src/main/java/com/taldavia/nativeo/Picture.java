package com.taldavia.nativeo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.formats.NativeAd;

/**
 * One screenshot of an offer in three sizes (URLs), read by Gson from the offer's "pictures":
 * small is the thumbnail, medium the banner size, large the full-screen size.
 */
public final class Picture implements Parcelable {

    private String small;
    private String medium;
    private String large;

    public Picture() {
    }

    /**
     * Google ads return only the image URL (setReturnUrlsForImageAssets), so it serves all sizes.
     */
    static Picture fromGoogleImage(NativeAd.Image image) {
        Picture picture = new Picture();
        picture.small = picture.medium = picture.large = image.getUri().toString();
        return picture;
    }

    public String getSmall() {
        return small;
    }

    public String getMedium() {
        return medium;
    }

    public String getLarge() {
        return large;
    }

    protected Picture(Parcel in) {
        this.small = in.readString();
        this.medium = in.readString();
        this.large = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.small);
        dest.writeString(this.medium);
        dest.writeString(this.large);
    }

    public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel source) {
            return new Picture(source);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
