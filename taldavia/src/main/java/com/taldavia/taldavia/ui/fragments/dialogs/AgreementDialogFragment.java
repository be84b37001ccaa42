/*
 * Builds an informational dialog with a title, the agreement layout and a single OK button, and
 * reports a screen view to analytics each time the dialog is created.
 */
package com.taldavia.taldavia.ui.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldavia.taldavia.R;
import com.taldavia.tracking.GoogleAnalyticsTools;

public class AgreementDialogFragment extends DialogFragment {

    public static AgreementDialogFragment newInstance() {
        return new AgreementDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GoogleAnalyticsTools.sendScreenViewEvent("InfoDialog");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // The true second argument to customView wraps the agreement layout in a scroll view, so
        // long text can still be read on small screens.
        builder.title(getString(R.string.gtu_title))
                .customView(R.layout.dialog_agreement, true)
                .positiveText(getString(R.string.dialog_ok));
        return builder.build();
    }
}
