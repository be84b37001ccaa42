/*
 * Builds a material-style uninstall notice with a title, a message and a single OK button, and
 * logs a screen view to analytics each time the dialog is created.
 */
package com.taldavia.taldavia.ui.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldavia.taldavia.R;
import com.taldavia.tracking.GoogleAnalyticsTools;

public class UninstallDialogFragment extends DialogFragment {
	
	/**
	 * The empty public constructor lets the framework recreate the fragment from saved state.
	 */
	public UninstallDialogFragment() {
	}
			
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		String title = getString(R.string.dialog_uninstall_title);
		String message = getString(R.string.dialog_uninstall_message);
		
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
		dialogBuilder
		.title(title)
		.content(message)
		.positiveText(getString(R.string.dialog_ok));

		MaterialDialog d = dialogBuilder.build();

		// This runs inside onCreateDialog, so a rebuilt dialog, as after rotation, logs another
		// view.
		GoogleAnalyticsTools.sendScreenViewEvent("UninstallDialog");
        return d;
        
	}

}
