package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

class PlaceholderCreator extends BitmapCreator {

    Bitmap generate(@NonNull Banner banner) {
        Bitmap result;
        // Banner types get a 360x188 placeholder (1080x564 px), and every other type gets a
        // 360x360 square (1080x1080 px).
        if (banner.bannerType == BannerType.BANNER_ICON || (banner.bannerType == BannerType.BANNER_SCREENSHOTS) || banner.bannerType == BannerType.ADMOB_SCREENSHOT)
            result = draw(banner, 360, 188);
        else
            result = draw(banner, 360, 360);

        return result;
    }

    /**
     * The placeholder is only the background color, with no icon or text. Its size matches the
     * real banner of the same type.
     */
    private Bitmap draw(Banner banner, int width, int height) {
        Bitmap result = Bitmap.createBitmap(sizeMultiplicator(width), sizeMultiplicator(height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(getColor(banner));
        canvas.save();
        return result;
    }
}
