// Stand-in for Google Play services' OneoffTask (not served by any registry): a task run once by GcmNetworkManager.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private final long windowStart;

    private OneoffTask(Builder builder) {
        super(builder.service, builder.tag);
        this.windowStart = builder.windowStart;
    }

    /** Seconds from scheduling after which the task may run. */
    long getWindowStart() {
        return windowStart;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private long windowStart;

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
            return this;
        }

        /** The stand-in runs the task on whatever network there is. */
        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public OneoffTask build() {
            if (service == null || tag == null) {
                throw new IllegalArgumentException("A task needs a service and a tag");
            }
            return new OneoffTask(this);
        }
    }
}
