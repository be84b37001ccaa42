/*
 * Shows the Google Play services error dialog for the error code stored in this fragment's
 * arguments, and tells the hosting HomeActivity when that dialog is dismissed.
 */
package com.taldavia.taldavia.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.taldavia.taldavia.ui.HomeActivity;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesErrorDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 // Get the error code and retrieve the appropriate dialog
        int errorCode = getArguments().getInt(HomeActivity.DIALOG_ERROR);
        // If the user takes the offered resolution, its result returns to the activity under
        // REQUEST_RESOLVE_ERROR.
        return GooglePlayServicesUtil.getErrorDialog(errorCode,
                getActivity(), HomeActivity.REQUEST_RESOLVE_ERROR);
	}
	
	@Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((HomeActivity) getActivity()).onDialogDismissed();
    }

}
