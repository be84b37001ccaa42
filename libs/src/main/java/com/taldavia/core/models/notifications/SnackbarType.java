package com.taldavia.core.models.notifications;

/**
 * The kind of a snackbar, named by a notification's deeplink; each kind has its SnackbarView
 * callback. Parcelled by ordinal, so the order is kept.
 */
public enum SnackbarType {
    DEFAULT,
    ESSENTIAL,
    REENGAGEMENT,
    MESSAGE,
    GIFT
}
