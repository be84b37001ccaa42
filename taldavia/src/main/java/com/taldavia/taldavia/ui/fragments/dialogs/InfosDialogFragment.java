/*
 * Shows the app information dialog: a title, the info layout wrapped in a scroll view and an OK
 * button, and reports a screen view to analytics whenever the dialog is built.
 */
package com.taldavia.taldavia.ui.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldavia.taldavia.R;
import com.taldavia.tracking.GoogleAnalyticsTools;

public class InfosDialogFragment extends DialogFragment {
    
    public static InfosDialogFragment newInstance() {
        return new InfosDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sent from onCreateDialog, so it fires again each time the dialog is rebuilt, for example
        // after the fragment is recreated on rotation.
        GoogleAnalyticsTools.sendScreenViewEvent("InfoDialog");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getString(R.string.dialog_infos_title))
                .customView(R.layout.dialog_info, true)
                .positiveText(getString(R.string.dialog_ok));
        return builder.build();
    }
}
