package com.taldavia.appofthenight.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.taldavia.appofthenight.R;
import com.taldavia.core.tools.AndroidTools;

/**
 * Cross promotion, shown by the home screen when tonight's offer is the one already seen: a dialog
 * inviting the user to the publisher's other app (R.string.cross_promo_package), whose button opens
 * that app's store page. Nothing is shown when that app is installed.
 */
public class CrossPromoUtil {

    public static void showCrossPromo(@NonNull final Activity activity) {
        final String promoted = activity.getString(R.string.cross_promo_package);
        if (AndroidTools.isAppInstalled(activity, promoted))
            return;
        // The caller may be a task continuation: the dialog is built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing())
                    return;
                new MaterialDialog.Builder(activity)
                        .title(R.string.cross_promo_title)
                        .content(R.string.cross_promo_text)
                        .positiveText(R.string.cross_promo_button)
                        .negativeText(android.R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(AndroidTools.getPlayStoreURL(promoted, false))));
                            }
                        })
                        .show();
            }
        });
    }
}
