/*
 * Immutable record of one SDK occurrence that Gson serializes and posts to the server. Callers
 * fill an Event.Builder, and build() hands every collected value to the all-arguments constructor.
 * The builder fixes the random id and the creation timestamp when it is constructed. Everything
 * else is optional: unset strings stay null, and unset ints stay 0. EventLogger is the caller that
 * creates builders and passes the built events on to the network.
 */
package com.taldavia.nativeo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

/**
 * Event class used to log all processes in the native sdk, The class is immutable and is built
 * through its {@link Builder}
 * Simple DTO class serialized and sent to the server
 */
final class Event {

  final String id;
  /**
   * Initialised inline rather than through the constructor, so every event carries the
   * compile-time SDK version constant and callers cannot override it.
   */
  @SerializedName("sdk_version") final String sdkVersion = BuildConfig.ATN_SDK_VERSION;
  @SerializedName("taldavia_app_id") final String taldaviaAppId;
  @SerializedName("package_name") final String packageName;
  /**
   * Serialized under the key "gaid". EventLogger fills it from NativeoPreference when the event is
   * created.
   */
  @SerializedName("gaid") final String googleAdId;
  @SerializedName("event_name") final String eventName;
  final long datetime; //Unix time in milliseconds of the SDK event
  final String country;
  @SerializedName("campaign_store_id") final String storeId;
  @SerializedName("placement_id") final String placementId;
  /**
   * An int, so an event that never calls setAdsServed reports 0 rather than omitting the value.
   */
  @SerializedName("ads_served") final int adsServed;
  final String source;
  @SerializedName("error_name") final String errorName;
  @SerializedName("error_message") final String errorMessage;
  @SerializedName("recommendation_id") final String recommendationId;
  /**
   * Also an int defaulting to 0, so error and tracking events, which never set it, send 0 for the
   * campaign offer id.
   */
  @SerializedName("campaign_offer_id") final int campaignId;
  @SerializedName("campaign_inventory") final String campaignInventory;
  final String stacktrace;
  private List<LoadingTracker.TrackingStep> timing;

  /**
   * Takes the parameters in the exact order Builder.build passes them. Reordering either side
   * silently swaps same-typed values such as storeId and placementId.
   */
  public Event(
      String id,
      String taldaviaAppId,
      String packageName,
      String googleAdId,
      String eventName,
      long datetime,
      String country,
      String storeId,
      String placementId,
      int adsServed,
      String source,
      String errorName,
      String errorMessage,
      String recommendationId,
      int campaignId,
      String campaignInventory,
      String stacktrace,
      List<LoadingTracker.TrackingStep> timing) {
    this.id = id;
    this.taldaviaAppId = taldaviaAppId;
    this.packageName = packageName;
    this.googleAdId = googleAdId;
    this.eventName = eventName;
    this.datetime = datetime;
    this.country = country;
    this.storeId = storeId;
    this.placementId = placementId;
    this.adsServed = adsServed;
    this.source = source;
    this.errorName = errorName;
    this.errorMessage = errorMessage;
    this.recommendationId = recommendationId;
    this.campaignId = campaignId;
    this.campaignInventory = campaignInventory;
    this.stacktrace = stacktrace;
    this.timing = timing;
  }

  /**
   * Collects optional values through chained setters, each of which returns the same builder,
   * until build() is called.
   */
  public static class Builder {

    private final String id;
    private final long datetime; //Unix time in milliseconds of the SDK event
    private final String taldaviaAppId;
    private final String packageName;
    private final String googleAdId;
    private String eventName;
    private String country;
    private String storeId;
    private String placementId;
    private int adsServed;
    private String source;
    private String errorName;
    private String errorMessage;
    private String recommendationId;
    private int campaignId;
    private String campaignInventory;
    private String stackTrace;
    private List<LoadingTracker.TrackingStep> timing;

    /**
     * The id and datetime are fixed here, not in build(). An event built seconds later still
     * carries this construction time, and every event built from one builder shares the same id.
     */
    public Builder(String taldaviaAppId, String packageName, String googleAdId, String country) {
      this.id = UUID.randomUUID().toString();
      this.taldaviaAppId = taldaviaAppId;
      this.packageName = packageName;
      this.googleAdId = googleAdId;
      this.datetime = System.currentTimeMillis();
      this.country = country;
    }

    /**
     * Copies the current field values into a new Event. Later setter calls on this builder do not
     * change events already built.
     */
    public Event build() {
      return new Event(id, taldaviaAppId, packageName, googleAdId, eventName, datetime, country,
          storeId, placementId, adsServed, source, errorName, errorMessage, recommendationId,
          campaignId, campaignInventory, stackTrace, timing);
    }

    public Builder setCampaignInventory(String campaignInventory) {
      this.campaignInventory = campaignInventory;
      return this;
    }

    public Builder setEventName(String eventName) {
      this.eventName = eventName;
      return this;
    }

    public Builder setStoreId(String storeId) {
      this.storeId = storeId;
      return this;
    }

    public Builder setPlacementId(String adPlacementId) {
      this.placementId = adPlacementId;
      return this;
    }

    public Builder setAdsServed(int adsServed) {
      this.adsServed = adsServed;
      return this;
    }

    public Builder setSource(String source) {
      this.source = source;
      return this;
    }

    public Builder setErrorName(String errorName) {
      this.errorName = errorName;
      return this;
    }

    public Builder setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
      return this;
    }

    public Builder setStackTrace(String stackTrace) {
      this.stackTrace = stackTrace;
      return this;
    }

    public Builder setRecommendationId(String recommendationId) {
      this.recommendationId = recommendationId;
      return this;
    }

    public Builder setCampaignId(int campaignId) {
      this.campaignId = campaignId;
      return this;
    }

    /**
     * Stores the caller's list reference as is, so entries the caller adds afterwards appear in
     * the event when it is serialized.
     */
    public Builder setTiming(List<LoadingTracker.TrackingStep> timing) {
      this.timing = timing;
      return this;
    }
  }
}
