package com.taldavia.taldavia.tools;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taldavia.core.tools.AndroidTools;

public class UnlockTools {

    /**
     * An unlocked gift is downloaded from its store page.
     */
    public static String getGiftDownloadLink(@NonNull Context ctxt, @NonNull String bundleName) {
        return AndroidTools.getPlayStoreURL(bundleName, true);
    }
}
