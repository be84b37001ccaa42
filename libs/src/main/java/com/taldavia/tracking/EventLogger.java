/*
 * Shared string constants naming a network error and the push-notification-opened and
 * deeplink-opened events.
 */
package com.taldavia.tracking;

public class EventLogger {
    public static final String NETWORK_ERROR = "network_error";

    public static final String EVENT_PUSH_NOTIFICATION_OPENED = "taldavia_push_notification_opened";
    public static final String EVENT_OPEN_DEEPLINK = "taldavia_open_deeplink";
}
