/*
 * Produces exactly the square icon layout for wide screenshots by delegating to that creator's
 * draw unchanged.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.List;

class BannerSquareScreenshotsHorizontalCreator extends BannerSquareIconHorizontalCreator{

    @Override
    Bitmap draw(@NonNull final Banner banner, List<BitmapContainer> containers) {
        return super.draw(banner, containers);
    }

}
