package com.taldavia.notification.presenter;

import com.taldavia.core.models.notifications.SnackbarModel;

/**
 * Hands snackbars on to the {@link com.taldavia.notification.view.SnackbarView} and dispatches
 * their clicks by type.
 */
public interface SnackbarPresenter {
    void showSnackbar(SnackbarModel snackbarModel);

    void snackbarButtonWithTypeClicked(SnackbarModel snackbarModel);
}
