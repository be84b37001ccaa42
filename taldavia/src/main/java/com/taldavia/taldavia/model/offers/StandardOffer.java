package com.taldavia.taldavia.model.offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.taldavia.core.tools.DateTools;
import com.taldavia.taldavia.Constants;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Offers are synthesized to corresponding logical application. They are needed for binding click,
 * promotion content and application description.
 *
 */
public class StandardOffer extends AbstractOffer
{
    /**
     * Read from the "use_custom_link" key. It is copied and parcelled with the other fields.
     */
    @JsonProperty("use_custom_link")
    protected boolean isCustomLink;

    /** Current state in day or not */
    protected int currentState;

    /** Normal price of application */
    @JsonProperty("original_price")
    protected float normalPrice;

    /** Discounted price of application */
    @JsonProperty("discount_price")
    protected float discountedPrice;

    /** Discounted rate of offer */
    @JsonProperty("discount_rate")
    protected int discountPercentage;

    /** Starting time of promotion */
    @JsonProperty("start_time")
    protected long startingTime;

    /** Current Time in seconds */
    protected long currentTime;

    /** Ending time of promotion in seconds */
    @JsonProperty("end_time")
    protected long endingTime;

    /** Array list of url images of application */
    @Ignore
    @JsonProperty("screenshots")
    protected List<String> appImage;

    /** Timestamp of last click */
    protected long clicked;

    /** Promotion state (NOT_PROMOTION/IS_PROMOTION) */
    @JsonProperty("is_business")
    protected int statePromotion;


    /** State of active click */
    public static final int AD_ENABLED = 1;
    public static final int AD_DISABLED = 0;

    /** Different state of promotion offer */
    public static final int IS_PROMOTION = 1;
    /**
     * statePromotion is read from "is_business" and holds one of these two values.
     */
    public static final int NOT_PROMOTION = 0;

    /** Different state of offer it can be active or not depending to latest click timestamp */
    public static final int CURRENT_STATE_IS_ACTIVE = 1;
    public static final int CURRENT_STATE_NOT_ACTIVE = 0;

    /**
     * Default constructor
     */
    public StandardOffer()
    {
        // Jackson and Sugar build offers through this no-arg constructor. currentState has no JSON
        // key, so every fetched offer starts as CURRENT_STATE_IS_ACTIVE.
        currentState = CURRENT_STATE_IS_ACTIVE;
    }

    /**
     * Getting normal price of application
     * @return normal price without discount
     */
    public float getNormalPrice()
    {
        return normalPrice;
    }

    /**
     * Setting normal price of application which is now promoted
     * @param normalPrice
     */
    public void setNormalPrice(float normalPrice)
    {
        this.normalPrice = normalPrice;
    }

    /**
     * Getting discounted price of application according to the discount rate
     * @return discounted price
     */
    public float getDiscountedPrice()
    {
        return discountedPrice;
    }

    /**
     * Setting discounted price which is announced during the promotion
     * @param discountedPrice
     */
    public void setDiscountedPrice(float discountedPrice)
    {
        this.discountedPrice = discountedPrice;
    }

    /**
     * Getting discount rate
     * @return percentage reduction
     */
    public int getDiscountPercentage()
    {
        return discountPercentage;
    }

    /**
     * Setting discount percentage of promotion
     * @param discountPercentage
     */
    public void setDiscountPercentage(int discountPercentage)
    {
        this.discountPercentage = discountPercentage;
    }

    /**
     * Getting time of promotion start
     * @return start time of promotion
     */
    public long getStartingTime()
    {
        return startingTime;
    }

    /**
     * Setting promotion start time
     * @param startingTime
     */
    public void setStartingTime(long startingTime)
    {
        this.startingTime = startingTime;
    }

    /**
     * Getting current time
     * @return current time in seconds
     */
    public long getCurrentTime()
    {
        return currentTime;
    }

    /**
     * Setting current time
     * @param currentTime
     */
    public void setCurrentTime(long currentTime)
    {
        this.currentTime = currentTime;
    }

    /**
     * Getting time of promotion end
     * @return end time of promotion in seconds
     */
    public long getEndingTime()
    {
        return endingTime;
    }

    /**
     * Setting promotion end time
     * @param endingTime
     */
    public void setEndingTime(long endingTime)
    {
        this.endingTime = endingTime;
    }

    /**
     * Getting day state of offer
     * @return current state of promotion
     */
    public int getCurrentState()
    {
        return currentState;
    }

    /**
     * Setting current state of offer
     * @param current
     */
    public void setCurrentState(int current)
    {
        this.currentState = current;
    }

    /**
     * Getting a collection of images from the application
     * @return array list of url of images
     */
    public List<String> getAppImage()
    {
        return appImage;
    }

    /**
     * Setting array list of application images
     * @param appImage
     */
    public void setAppImage(List<String> appImage)
    {
        this.appImage = appImage;
    }

    /**
     * Getting time of last click in milliseconds
     * @return latest click timestamp
     */
    public long getClicked()
    {
        return clicked;
    }

    /**
     * Setting click's latest time
     * @param clicked
     */
    public void setClicked(long clicked)
    {
        this.clicked = clicked;
    }

    /**
     * Getting status of promotion
     * @return promotion state (IS_PROMOTION / NOT_PROMOTION)
     */
    public int getPromotionState()
    {
        return statePromotion;
    }

    /**
     * Setting promotion state
     * @param statePromotion
     */
    public void setPromotionState(int statePromotion)
    {
        this.statePromotion = statePromotion;
    }

    public boolean isCustomLink()
    {
        return isCustomLink;
    }

    public void setCustomLink(boolean customLink)
    {
        isCustomLink = customLink;
    }

    /**
     * Getting value of activity of promotion
     * @return boolean isActive or not currently the promotion.
     */
    public boolean isActiveClick()
    {
        boolean isActive = false;

        if (this != null)
        {
            long actual = new Date().getTime();
            // Active only if both checks pass with a 1-hour window: the last click against now in
            // milliseconds, and currentTime against endingTime. endingTime is kept in seconds and
            // scaled here, so 1,500,000,000 becomes 1,500,000,000,000.
            isActive = DateTools.isStillYoungerHours(actual, this.getClicked(), Constants.LIMIT_HOURS_CLICK_VALIDITY) && DateTools.isStillYoungerHours(this.getCurrentTime(), this.getEndingTime() * 1000, 1);
        }

        return isActive;
    }

    /**
     * Copying all property to the current offer.
     * @param offer reference for the parameters
     */
    public void copyContent(StandardOffer offer)
    {
        // bundleName and the Sugar id are not copied, so this object keeps its own package key and
        // database row. appImage shares the source's list instead of copying it. redirectLink goes
        // through the getter, so a null link on the source is first filled from the source's
        // bundleName.
        redirectLink = offer.getRedirectLink();
        appImage = offer.getAppImage();
        currentState = offer.getCurrentState();
        currentTime = offer.getCurrentTime();
        discountedPrice = offer.getDiscountedPrice();
        discountPercentage = offer.getDiscountPercentage();
        endingTime = offer.getEndingTime();
        isCustomLink = offer.isCustomLink();
        normalPrice = offer.getNormalPrice();
        startingTime = offer.getStartingTime();
        statePromotion = offer.getPromotionState();
        appIcon = offer.getAppIcon();
        appName = offer.getAppName();
        clickcountLink = offer.getClickcountLink();
        description = offer.getDescription();
        downloadcountLink = offer.getDownloadcountLink();
        editor = offer.getEditor();
        clicked = offer.getClicked();
    }

    /**
     * Getting an application offer by package name
     * @param packageName name of application's package
     * @return offer synthesized from package if it is the case or null
     */
    public static StandardOffer findByPackageName(String packageName)
    {
        // Returns null when no row has this bundle_name, and the first row when there are several.
        // When a row exists, the query runs a second time to fetch it.
        return find(StandardOffer.class, "bundle_name = ?", packageName).size() == 0 ? null : find(StandardOffer.class, "bundle_name = ?", packageName).get(0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the read order in StandardOffer(Parcel) exactly; adding a
        // field means adding it at the same position in both. currentState and the Sugar id are
        // not written.
        dest.writeString(editor);
        dest.writeString(appName);
        dest.writeString(bundleName);
        dest.writeString(description);
        dest.writeString(appIcon);
        dest.writeString(redirectLink);
        dest.writeString(clickcountLink);
        dest.writeString(downloadcountLink);
        dest.writeFloat(normalPrice);
        dest.writeFloat(discountedPrice);
        dest.writeInt(discountPercentage);
        dest.writeLong(startingTime);
        dest.writeLong(currentTime);
        dest.writeLong(endingTime);
        dest.writeList(appImage);
        dest.writeLong(clicked);
        dest.writeInt(statePromotion);
        dest.writeByte((byte) (isCustomLink ? 1 : 0));
    }

    public StandardOffer(Parcel in)
    {
        // currentState is not in the parcel, so every unparcelled offer starts active, as it does
        // in the default constructor.
        currentState = CURRENT_STATE_IS_ACTIVE;
        editor = in.readString();
        appName = in.readString();
        bundleName = in.readString();
        description = in.readString();
        appIcon = in.readString();
        redirectLink = in.readString();
        clickcountLink = in.readString();
        downloadcountLink = in.readString();
        normalPrice = in.readFloat();
        discountedPrice = in.readFloat();
        discountPercentage = in.readInt();
        startingTime = in.readLong();
        currentTime = in.readLong();
        endingTime = in.readLong();
        // readList adds into an existing list, so one is created first. A null appImage written by
        // writeList arrives here as an empty list.
        appImage = new ArrayList<String>();
        in.readList(appImage, String.class.getClassLoader());
        clicked = in.readLong();
        statePromotion = in.readInt();
        isCustomLink = in.readByte() != 0;
    }

    /**
     * Android finds the parcel factory through this field, and the field must be named CREATOR.
     */
    public static final Parcelable.Creator<StandardOffer> CREATOR
            = new Parcelable.Creator<StandardOffer>() {
        public StandardOffer createFromParcel(Parcel in) {
            return new StandardOffer(in);
        }

        public StandardOffer[] newArray(int size) {
            return new StandardOffer[size];
        }
    };
}
