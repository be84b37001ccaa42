// Stand-in for Google Play services' gcm Task (not served by any registry): what GcmNetworkManager runs and in which service.
package com.google.android.gms.gcm;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;

    private final Class<? extends GcmTaskService> service;
    private final String tag;

    Task(Class<? extends GcmTaskService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    String getTag() {
        return tag;
    }

    Class<? extends GcmTaskService> getService() {
        return service;
    }
}
