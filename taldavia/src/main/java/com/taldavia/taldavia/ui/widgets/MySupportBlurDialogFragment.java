package com.taldavia.taldavia.ui.widgets;

import android.os.Bundle;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

public class MySupportBlurDialogFragment  extends SupportBlurDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The background is shrunk by this factor before blurring, so a 1080-pixel-wide screen is
     * blurred at 216 pixels.
     */
    @Override
    protected float getDownScaleFactor() {
        // Allow to customize the down scale factor.
        return 5;
    }

    @Override
    protected int getBlurRadius() {
        // Allow to customize the blur radius factor.
        return 4;
    }

    @Override
    protected boolean isRenderScriptEnable() {
        // Enable or disable the use of RenderScript for blur effect
        return true;
    }

    @Override
    protected boolean isActionBarBlurred() {
        // Enable or disable blurring the content behind the ActionBar.
        return true;
    }

}
