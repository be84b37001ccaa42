/*
 * Shows a blocking, indeterminate progress dialog whose message a caller can set before showing
 * it, falling back to a default loading text.
 */
package com.taldavia.taldavia.ui.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.ui.widgets.MySupportBlurDialogFragment;

public class LoadingDialogFragment extends MySupportBlurDialogFragment {

	String message;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.dialog_loading_title);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

		// message lives only in a field, so a dialog recreated by the system starts with null and
		// shows the default; an empty string also gets the default.
		if (message == null || message.equals("")) {
		    message = getString(R.string.dialog_loading_message);
		}
		dialog.setMessage(message);

		return dialog;
	}

	public void setMessage(String customMessage) {
		this.message = customMessage;
	}
}
