package com.taldavia.notification.models;

/**
 * What a config asks for, as the JSON names it: show a push, cancel one, or show a snackbar.
 */
public enum NotificationType {
    ADD,
    STOP,
    SHOW_SNACK
}
