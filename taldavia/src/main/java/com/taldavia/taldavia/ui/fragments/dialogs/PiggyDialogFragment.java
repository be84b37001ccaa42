/*
 * Shows how much the user has saved: newInstance stores the amount in the fragment arguments, and
 * onCreateDialog reads it back, formats it with the price format string and fills the message and
 * amount views of the custom layout.
 */
package com.taldavia.taldavia.ui.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.taldavia.taldavia.R;
import com.taldavia.tracking.GoogleAnalyticsTools;

public class PiggyDialogFragment extends DialogFragment {

	public static PiggyDialogFragment newInstance(float amount) {
		PiggyDialogFragment frag = new PiggyDialogFragment();
		// Keeping the amount in the arguments Bundle rather than a field lets it survive when the
		// system recreates the fragment.
		Bundle args = new Bundle();
		args.putFloat("amount", amount);
		frag.setArguments(args);
		return frag;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		float amountSaved = getArguments().getFloat("amount");
		// The saved float is passed as the only format argument to the price_display string.
		String amount = String.format(getString(R.string.price_display), amountSaved);
		String message = getString(R.string.text_amount_saved);

		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
	    builder.customView(R.layout.dialog_piggy, true)
			    .positiveText(getString(R.string.dialog_ok));
	    MaterialDialog dialog = builder.build();
	    View view = dialog.getCustomView();
	    TextView messageView = (TextView) view.findViewById(R.id.message);
	    TextView amountView = (TextView) view.findViewById(R.id.amount);
	    messageView.setText(message);
	    amountView.setText(amount);

		GoogleAnalyticsTools.sendScreenViewEvent("PiggyDialog");

		return dialog;
    }
}
