// Stand-in for BlurDialogFragment's SupportBlurDialogFragment (not served by any registry): a support DialogFragment that dims what is behind it instead of blurring it; subclasses tune the blur through the hooks below.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

public class SupportBlurDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    protected float getDownScaleFactor() {
        return 4;
    }

    protected int getBlurRadius() {
        return 8;
    }

    protected boolean isRenderScriptEnable() {
        return false;
    }

    protected boolean isActionBarBlurred() {
        return false;
    }
}
