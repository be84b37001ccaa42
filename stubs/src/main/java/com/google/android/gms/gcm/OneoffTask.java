// Stand-in for Google Play services' OneoffTask (not served by any registry): a task run once by GcmNetworkManager.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

    private final long windowStart;

    private OneoffTask(Builder builder) {
        super(builder.service, builder.tag, builder.extras);
        this.windowStart = builder.windowStart;
    }

    /** Seconds from scheduling after which the task may run. */
    public long getWindowStart() {
        return windowStart;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private Bundle extras = new Bundle();
        private long windowStart;
        private long windowEnd;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            this.windowStart = windowStartSeconds;
            this.windowEnd = windowEndSeconds;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            this.requiredNetwork = requiredNetworkState;
            return this;
        }

        public OneoffTask build() {
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A task needs a service and a tag");
            }
            if (windowEnd < windowStart) {
                throw new IllegalArgumentException("The execution window ends before it starts");
            }
            return new OneoffTask(this);
        }
    }
}
