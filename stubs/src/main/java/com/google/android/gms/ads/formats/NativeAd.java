// Stand-in for Google Mobile Ads' formats.NativeAd (not served by any registry): a native ad and its image assets.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
