/*
 * Builds the app-rating prompt as a MaterialDialog whose buttons each log their choice through
 * EventLogger; Rate and Never also record in AppraterPreferences that the prompt must not come
 * back. newInstance puts the skippable flag into the fragment arguments and onCreateDialog reads
 * it from there, so the flag is kept when the system recreates the fragment from its arguments.
 */
package com.taldavia.taldavia.ui.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.UITools;
import com.taldavia.taldavia.R;
import com.taldavia.taldavia.preferences.AppraterPreferences;
import com.taldavia.taldavia.tools.EventLogger;

/**
 * Asks the user to rate the app. Rate opens the app's store page and the prompt is not shown
 * again; later only closes it; never, offered once the prompt is skippable, stops it for good.
 */
public class RatingDialogFragment extends DialogFragment {

    private static final String ARG_SKIPPABLE = "skippable";

    /**
     * Use this factory rather than the constructor: onCreateDialog reads ARG_SKIPPABLE from the
     * arguments set here, and getArguments() would be null without them.
     */
    public static RatingDialogFragment newInstance(boolean skippable) {
        RatingDialogFragment frag = new RatingDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SKIPPABLE, skippable);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.rating_title))
                .content(getString(R.string.rating_message))
                .positiveText(getString(R.string.rating_rate))
                .neutralText(getString(R.string.rating_later))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EventLogger.logRaterRate(getActivity());
                        // The never-show flag is saved before the store page is launched, so it is
                        // recorded before the user leaves the app.
                        AppraterPreferences.setRatingNeverShowAgain(getActivity());
                        UITools.launchUrl(getActivity(), AndroidTools.getPlayStoreURL(getActivity().getPackageName(), true));
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Later only logs: nothing is stored, so the prompt can be shown again on
                        // a later opening.
                        EventLogger.logRaterLater(getActivity());
                    }
                });
        // Without the skippable flag there is no negative button, so the user cannot turn the
        // prompt off for good from this dialog.
        if (getArguments().getBoolean(ARG_SKIPPABLE)) {
            builder.negativeText(getString(R.string.rating_never))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            EventLogger.logRaterNever(getActivity());
                            // Same preference as Rate, but the store page is not opened.
                            AppraterPreferences.setRatingNeverShowAgain(getActivity());
                        }
                    });
        }
        return builder.build();
    }
}
