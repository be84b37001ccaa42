// Stand-in for Google Mobile Ads' AdListener (not served by any registry): the callbacks an AdLoader reports to.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
