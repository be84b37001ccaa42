package com.taldavia.nativeo;

import android.view.View;

import java.lang.reflect.Field;

/**
 * View helpers the framework lacks.
 */
final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The click listener currently set on the view, or null. Android has no getter for it: it is
     * held in View.mListenerInfo.mOnClickListener, read here by reflection.
     */
    static View.OnClickListener getOnClickListener(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            return (View.OnClickListener) listenerField.get(info);
        } catch (Exception e) {
            return null;
        }
    }
}
