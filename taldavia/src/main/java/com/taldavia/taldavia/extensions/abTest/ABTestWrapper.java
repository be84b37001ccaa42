/*
 * Single entry point for A/B test calls. Init and event sending do nothing. Each get method hands
 * the callback to its test's wrapper, which calls it straight away. The analytics method passes
 * the hit map to the given tracker as is.
 */
package com.taldavia.taldavia.extensions.abTest;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/*
        Class wrapper for Taplytics sdk. 
 */
public class ABTestWrapper {
    public static void initTaplytics(Context mContext) {

    }

    public static void sendTaplyticsEvent(String event) {

    }

    public static void getVariations(ABTestDescriptionWrapper.OnVariationLoaded mCallback) {
        ABTestDescriptionWrapper.getVariation(mCallback);
    }

    public static void getAutoOpenVariations(Context mContext, ABTestAutoOpenWrapper.OnVariationLoaded mCallback) {
        ABTestAutoOpenWrapper.getVariation(mCallback);
    }

    public static void setAutoOpenVariations(Context mContext, int mVariation) {
        ABTestAutoOpenWrapper.setAutoOpenVariation(mContext, mVariation);
    }

    public static void getCtaWordingVariations(ABTestCtaWordingWrapper.OnVariationLoaded mCallback) {
        ABTestCtaWordingWrapper.getVariation(mCallback);
    }

    public static void sendAnalyticsEvent(Tracker tracker, Map<String, String> hit) {
        tracker.send(hit);
    }
}
