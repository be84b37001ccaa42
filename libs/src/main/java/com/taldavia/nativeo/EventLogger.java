/*
 * Turns SDK activity into named events and posts them. Each public log method asks the inner
 * creator for a builder pre-filled with app id, package name, advertising id and country. It then
 * sets the fields for that event type, builds it, and passes it through send to
 * NetworkManager.postEvent. The four offer methods differ only in the event name they use.
 */
package com.taldavia.nativeo;

import android.content.Context;

import java.util.List;
import java.util.Locale;

/**
 * Main class used to log events into the server, it centralizes the creation of events and
 * hands them to the network manager
 */
final class EventLogger {

  private final Context context;

  private final NetworkManager networkManager;
  private final EventCreator creator;
  private final String taldaviaAppId;

  /**
   * EventCreator is an inner class that reads context and taldaviaAppId, so both must be assigned
   * before any log call.
   */
  EventLogger(Context context, NetworkManager networkManager, String taldaviaAppId) {
    this.context = context;
    this.taldaviaAppId = taldaviaAppId;
    creator = new EventCreator();
    this.networkManager = networkManager;
  }

  /**
   * Offer-lifecycle events (loaded, impressed, clicked, downloaded) all record the same four
   * campaign fields. InstallChecker calls logDownload with the offer's appStoreId,
   * recommendationId, campaignOfferId and source.
   */
  void logLoadOffer(String storeId, String recommendationId, int campaignId, String campaignInventory) {
    send(creator.createEventWithName("taldavia_sdk_offer_loaded")
        .setStoreId(storeId)
        .setRecommendationId(recommendationId)
        .setCampaignId(campaignId)
        .setCampaignInventory(campaignInventory)
        .build());
  }

  void logImpress(String storeId, String recommendationId, int campaignId, String campaignInventory) {
    send(creator.createEventWithName("taldavia_sdk_offer_impressed")
        .setStoreId(storeId)
        .setRecommendationId(recommendationId)
        .setCampaignId(campaignId)
        .setCampaignInventory(campaignInventory)
        .build());
  }

  void logClick(String storeId, String recommendationId, int campaignId, String campaignInventory) {
    send(creator.createEventWithName("taldavia_sdk_offer_clicked")
        .setStoreId(storeId)
        .setRecommendationId(recommendationId)
        .setCampaignId(campaignId)
        .setCampaignInventory(campaignInventory)
        .build());
  }

  void logDownload(String storeId, String recommendationId, int campaignId, String campaignInventory) {
    send(creator.createEventWithName("taldavia_sdk_offer_downloaded")
        .setStoreId(storeId)
        .setRecommendationId(recommendationId)
        .setCampaignId(campaignId)
        .setCampaignInventory(campaignInventory)
        .build());
  }

  /**
   * Sets only the message and stack trace, so store, placement and campaign fields stay null or 0
   * on error events.
   */
  void logError(String errorMessage, String stackTrace) {
    send(creator.createEventWithName("taldavia_sdk_error")
        .setErrorMessage(errorMessage)
        .setStackTrace(stackTrace)
        .build());
  }

  void logLoadingTracking(List<LoadingTracker.TrackingStep> trackingData) {
    send(creator.createEventWithName("taldavia_sdk_loading_tracking")
        .setTiming(trackingData)
        .build());
  }

  /**
   * Single exit point for every log method; nothing is queued or filtered here before
   * NetworkManager takes over.
   */
  private void send(Event event) {
    networkManager.postEvent(event);
  }

  private class EventCreator {

    /**
     * Reads the advertising id through a new NativeoPreference and the country from the default
     * locale on every call. A locale change therefore shows up from the next event on.
     */
    Event.Builder createEventWithName(String eventName) {
      return new Event.Builder(taldaviaAppId, context.getPackageName(),
          new NativeoPreference(context).getGoogleAdId(), Locale.getDefault().getCountry())
          .setEventName(eventName);
    }
  }
}
