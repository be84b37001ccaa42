/*
 * FeedOffer is the offers feed as Jackson maps it from JSON: a list of StandardOffer apps and a
 * nested Properties object holding the A/B settings. Both classes are Parcelable. FeedOffer writes
 * the list as typed parcelables and Properties as a nested parcelable, and each reading
 * constructor must mirror its writeToParcel order.
 */
package com.taldavia.taldavia.model.offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The offers feed: today's apps and the tracking properties of the campaign.
 */
public class FeedOffer implements Parcelable {

    @JsonProperty("apps")
    private List<StandardOffer> apps;

    @JsonProperty("tracking_properties")
    private Properties trackingProperties;

    public FeedOffer() {}

    protected FeedOffer(Parcel in) {
        // createTypedArrayList rebuilds each entry through StandardOffer.CREATOR. A null list
        // written by writeTypedList reads back as null, not as an empty list.
        apps = in.createTypedArrayList(StandardOffer.CREATOR);
        // The class loader lets readParcelable find Properties.CREATOR. A null trackingProperties
        // written by writeParcelable reads back as null.
        trackingProperties = in.readParcelable(Properties.class.getClassLoader());
    }

    public List<StandardOffer> getApps() { return apps; }

    public Properties getTracking_properties() { return trackingProperties; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first and the properties second, the same order the parcel constructor
        // reads them.
        dest.writeTypedList(apps);
        dest.writeParcelable(trackingProperties, flags);
    }

    public static final Creator<FeedOffer> CREATOR = new Creator<FeedOffer>() {
        public FeedOffer createFromParcel(Parcel in) {
            return new FeedOffer(in);
        }

        public FeedOffer[] newArray(int size) {
            return new FeedOffer[size];
        }
    };

    /**
     * The campaign's A/B settings, stored and sent to the trackers as JSON: the feed's fields only,
     * not Parcelable's getStability().
     */
    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Properties implements Parcelable {

        /**
         * With getter detection switched off by the annotation above, only the two annotated
         * fields are serialized, under these names.
         */
        @JsonProperty("ab_test_auto_open")
        private int abTestAutoOpen;

        @JsonProperty("auto_open_activated")
        private boolean autoOpenActivated;

        public Properties() {}

        protected Properties(Parcel in) {
            // This reads the int and then the byte, the order writeToParcel uses. Swapping them
            // would misread both values.
            abTestAutoOpen = in.readInt();
            autoOpenActivated = in.readByte() != 0;
        }

        public int getAbTestAutoOpen() { return abTestAutoOpen; }

        public boolean isAutoOpenActivated() { return autoOpenActivated; }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(abTestAutoOpen);
            // The boolean is written as one byte, 1 for true and 0 for false.
            dest.writeByte((byte) (autoOpenActivated ? 1 : 0));
        }

        /**
         * readParcelable in FeedOffer's constructor reaches this CREATOR by reflection through the
         * class loader it is given.
         */
        public static final Creator<Properties> CREATOR = new Creator<Properties>() {
            public Properties createFromParcel(Parcel in) {
                return new Properties(in);
            }

            public Properties[] newArray(int size) {
                return new Properties[size];
            }
        };
    }
}
