/*
 * Holds an image URL and its type code; the bitmap field is filled in later.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;

class BitmapContainer {
    final String url;
    final int type;
    Bitmap bitmap;

    BitmapContainer(String url, int type) {
        this.url = url;
        this.type = type;
    }
}
