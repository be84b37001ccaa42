package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.util.List;

@SuppressWarnings("unused")
public class BannerSquareTextScreenshotsHorizontal extends BannerSquareTextIconHorizontalCreator {

    /**
     * This only delegates, so the output is exactly the parent's horizontal square text and icon
     * layout.
     */
    @Override
    Bitmap draw(@NonNull Banner banner, List<BitmapContainer> containers) {
        return super.draw(banner, containers);
    }
}
