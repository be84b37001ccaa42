/*
 * Base broadcast receiver that turns an Offer carried under the nativeAd extra into a
 * TaldaviaNativeAd and passes it to the subclass's onAppInstalled. onReceive is final, so
 * subclasses implement only that hook.
 */
package com.taldavia.nativeo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public abstract class NativeoInstallReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Offer offer = intent.getParcelableExtra("nativeAd");
        NativeAd<?> nativeAd = new TaldaviaNativeAd(offer, "");
        onAppInstalled(context, nativeAd);
    }

    public abstract void onAppInstalled(Context context, @NonNull NativeAd nativeAd);
}
