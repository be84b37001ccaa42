/*
 * Records named steps with the wall-clock time each was reached, so a load can be timed from the
 * gaps between successive entries. init starts a fresh list, addStep appends to it, and
 * finishTracking appends a closing step and hands the list back.
 */
package com.taldavia.nativeo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Tools to track loading time
 */
class LoadingTracker {

    private List<TrackingStep> trackingData;

    LoadingTracker() {
        trackingData = new ArrayList<>();
    }

    synchronized void init() {
        trackingData = new ArrayList<>();
    }

    synchronized void addStep(String stepName) {
        trackingData.add(new TrackingStep(stepName, System.currentTimeMillis()));
    }

    synchronized List<TrackingStep> finishTracking() {
        // Finish the loading time
        trackingData.add(new TrackingStep("end_loading_time", System.currentTimeMillis()));
        return trackingData;
    }

    static class TrackingStep {

        String name;

        /**
         * Gson writes this field as end_time, and it holds epoch milliseconds from
         * System.currentTimeMillis.
         */
        @SerializedName("end_time")
        long endTime;

        TrackingStep(String name, long endTime) {
            this.name = name;
            this.endTime = endTime;
        }
    }
}
