/*
 * Shows a one-off tip with a fixed message from resources and an OK button; it keeps no state and
 * takes no arguments, so the system can recreate it unchanged.
 */
package com.taldavia.taldavia.ui.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldavia.taldavia.R;

public class CountrySwitcherTipDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String message = getString(R.string.dialog_country_message);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder
            .content(message)
            .positiveText(getString(R.string.dialog_ok));

        return builder.build();
    }

}
