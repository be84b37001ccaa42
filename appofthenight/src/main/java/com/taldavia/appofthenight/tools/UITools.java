package com.taldavia.appofthenight.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.taldavia.appofthenight.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import timber.log.Timber;

public class UITools {


    /**
     * Get the status bar height
     */
    public static int getStatusBarHeight(Context context) {
        // Stays 0 when the platform defines no status_bar_height dimen, since getIdentifier then
        // returns 0.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only acts on API 19: the translucent status flag lets content draw under the bar, and
     * SystemBarTintManager paints a tinted view there. On every other version nothing changes.
     */
    public static void colorStatusBar(Window window, Activity activity){
        Timber.v("Start defining color bar status");
        //Check for Android 4.4 with level API 19
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            //Indicates that we want set the transparent color to the status bat (KitKat)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            //Enabled color bar tint management
            tintManager.setStatusBarTintEnabled(true);
            //Check for API 21 and over and apply the style
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                tintManager.setTintColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                Timber.v("Use method for API 21 and over");
            }else{
                tintManager.setTintColor((activity.getResources().getColor(R.color.colorAccent)));
                Timber.v("Use method for api before 21");
            }

        }
    }
}
