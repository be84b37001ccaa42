package com.taldavia.taldavia.model.offers;

import android.os.Parcelable;

import com.taldavia.core.tools.AndroidTools;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

/**
 * This abstract class contains all common attributes for the different kind of offers
 */
public abstract class AbstractOffer extends SugarRecord<AbstractOffer> implements Parcelable
{
    @JsonProperty("app_name")
    protected String appName;

    /**
     * Filled from "app_store_id" but used as the package name: findByPackageName queries the
     * bundle_name column, and getRedirectLink builds the store link from it.
     */
    @JsonProperty("app_store_id")
    protected String bundleName;

    protected String description;

    @JsonProperty("app_editor")
    protected String editor;

    /** RedirectLink to the application on the Google Play Store */
    @JsonProperty("custom_download_link")
    protected String redirectLink;

    /** Link for binding click */
    @JsonProperty("click_service")
    protected String clickcountLink;

    /** Link for binding download */
    @JsonProperty("download_service")
    protected String downloadcountLink;

    /** URL of application icon */
    @JsonProperty("icon")
    protected String appIcon;

    /**
     * Getting download count link
     * @return link for binding download
     */
    public String getDownloadcountLink()
    {
        return downloadcountLink;
    }

    /**
     * Setting download count link
     * @param downloadcountLink
     */
    public void setDownloadcountLink(String downloadcountLink)
    {
        this.downloadcountLink = downloadcountLink;
    }

    /**
     * Getting editor of offer
     * @return name of publisher
     */
    public String getEditor()
    {
        return editor;
    }

    /**
     * Setting editor of offer
     * @param editor
     */
    public void setEditor(String editor)
    {
        this.editor = editor;
    }

    /**
     * Getting application's name
     * @return name of offer set by promotion
     */
    public String getAppName()
    {
        return appName;
    }

    /**
     * Setting application's name
     * @param appName
     */
    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    /**
     * Getting bundle name
     * @return application's package
     */
    public String getBundleName()
    {
        return bundleName;
    }

    /**
     * Setting bundle name
     * @param bundleName
     */
    public void setBundleName(String bundleName)
    {
        this.bundleName = bundleName;
    }

    /**
     * Getting offer description
     * @return description text
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Setting offer description
     * @param description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Getting offer application icon
     * @return url icon of application
     */
    public String getAppIcon()
    {
        return appIcon;
    }

    /**
     * Setting application icon
     * @param appIcon
     */
    public void setAppIcon(String appIcon)
    {
        this.appIcon = appIcon;
    }

    /**
     * Getting url click count
     * @return url feedback service
     */
    public String getClickcountLink()
    {
        return clickcountLink;
    }

    /**
     * Setting url click count
     * @param clickcountLink
     */
    public void setClickcountLink(String clickcountLink)
    {
        this.clickcountLink = clickcountLink;
    }

    /**
     * Getting url of offer download
     * @return url redirect service
     */
    public String getRedirectLink()
    {
        // If redirect link is null, get the Play Store url with Bundle name.
        if (redirectLink == null)
            redirectLink = AndroidTools.getPlayStoreURL(bundleName, false);

        // The Play Store fallback is stored in the field, so it is built once from the current
        // bundleName and reused. writeToParcel reads the field directly, so it sends null unless
        // this getter or setRedirectLink filled it first.
        return redirectLink;
    }

    /**
     * Setting redirect link
     * @param redirectLink
     */
    public void setRedirectLink(String redirectLink)
    {
        this.redirectLink = redirectLink;
    }
}
