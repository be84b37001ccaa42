/*
 * Builds color-derived drawables: a darker shade of a color, and a rounded-rectangle background
 * that shows that shade when pressed. Before Lollipop it swaps between two flat shapes by state;
 * from Lollipop on it wraps the shape in a ripple colored with the darker shade.
 */
package com.taldavia.core.tools;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;

public class ViewTools {

    /**
     * Scales only the HSV value by 0.8, so a value of 1.0 becomes 0.8 with hue and saturation
     * unchanged; the result is fully opaque, since single-argument HSVToColor sets alpha to 255.
     */
    public static int getDarkerColor(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getStateListDrawableRoundedRectangle(@ColorInt int defaultColor, float px) {
        Drawable drawable;
        int pressedColor = getDarkerColor(defaultColor);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(defaultColor);
        gd.setCornerRadius(px);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable gdDark = new GradientDrawable();
            gdDark.setColor(pressedColor);
            gdDark.setCornerRadius(px);

            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gdDark);
            stateListDrawable.addState(new int[] {android.R.attr.state_focused}, gdDark);
            // The empty state set matches every state and StateListDrawable takes the first match,
            // so this entry must come last.
            stateListDrawable.addState(new int[] {}, gd);

            drawable = stateListDrawable;
        } else {
            ColorStateList color = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            pressedColor
                    }
            );
            // With a null mask, the ripple is clipped to the rounded content layer, so it keeps
            // the corners.
            drawable = new RippleDrawable(color, gd, null);
        }

        return drawable;
    }
}
