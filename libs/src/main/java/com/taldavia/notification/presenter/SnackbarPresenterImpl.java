/*
 * Forwards snackbars to the view unchanged and turns a button click into the view callback for the
 * snackbar's type, so the view holds no type logic of its own.
 */
package com.taldavia.notification.presenter;

import com.taldavia.core.models.notifications.SnackbarModel;
import com.taldavia.core.models.notifications.SnackbarType;
import com.taldavia.notification.view.SnackbarView;

public class SnackbarPresenterImpl implements SnackbarPresenter {

    private final SnackbarView view;

    public SnackbarPresenterImpl(SnackbarView view) {
        this.view = view;
    }

    @Override
    public void showSnackbar(SnackbarModel snackbarModel) {
        view.displaySnackbar(snackbarModel);
    }

    /**
     * A DEFAULT (or untyped) snackbar routes its link unless the link is FALLBACK_SNACKBAR; the
     * other types call their own callback. The snackbar is dismissed in every case.
     */
    @Override
    public void snackbarButtonWithTypeClicked(SnackbarModel snackbarModel) {
        SnackbarType type = snackbarModel.getTypeSnackbar();
        // A missing type is handled as DEFAULT, so a model that has no type still routes its link.
        if (type == null || type == SnackbarType.DEFAULT) {
            // A null link or the fallback marker triggers nothing beyond the dismissal below.
            if (snackbarModel.link != null && !SnackbarView.FALLBACK_SNACKBAR.equals(snackbarModel.link)) {
                view.defaultSnackbarPressed(snackbarModel);
            }
        } else if (type == SnackbarType.ESSENTIAL) {
            view.essentialSnackbarPressed();
        } else if (type == SnackbarType.REENGAGEMENT) {
            view.reengagementSnackbarPressed();
        } else if (type == SnackbarType.MESSAGE) {
            view.messageSnackbarPressed();
        } else if (type == SnackbarType.GIFT) {
            view.giftSnackbarPressed();
        }
        // This runs after whichever type callback fired. A type with no branch above reaches only
        // this call.
        view.dismissSnackbar();
    }
}
