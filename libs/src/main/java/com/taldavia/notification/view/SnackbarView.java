package com.taldavia.notification.view;

import android.support.design.widget.Snackbar;

import com.taldavia.core.models.notifications.SnackbarModel;
import com.taldavia.core.models.notifications.SnackbarType;

/**
 * This interface is the View of the Snackbar system, it fetches, displays and dismisses
 * {@link Snackbar}s and handles their actions.
 * <p>
 * if you want to create a new design, create a class that implements it
 */
public interface SnackbarView {
    String FALLBACK_SNACKBAR = "NOACTION";

    /**
     * Holder pairing a shown Snackbar with its type, a priority defaulting to 1, and whether it
     * was clicked, which starts false.
     */
    class TaldaviaSnackbar {
        public Snackbar bar;
        public int priority = 1;
        public boolean clicked = false;
        public SnackbarType type;
    }

    void fetchSnackbar();
    void displaySnackbar(SnackbarModel snackbarModel);
    void dismissSnackbar(SnackbarType type);
    void dismissSnackbar();

    void defaultSnackbarPressed(SnackbarModel model);

    void essentialSnackbarPressed();
    void reengagementSnackbarPressed();
    void messageSnackbarPressed();
    void giftSnackbarPressed();
}
