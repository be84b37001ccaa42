package com.taldavia.appofthenight.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The reconnect screen's loading wheel (an indeterminate progress bar).
 */
public class Loading extends ProgressBar {

    public Loading(Context context) {
        super(context);
    }

    public Loading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
