/*
 * Receives each loadAd outcome on the SDK's callback executor.
 */
package com.taldavia.nativeo;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public interface AdCallback {
    void adLoaded(@NonNull NativeAd<?> ad);

    void loadFailed();
}
