package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Lays out a 360-unit square: a centered icon, a title line, then two screenshots side by side.
 */
class BannerSquareTextScreenshotsVertical extends BannerCreator {

    @Override
    Bitmap draw(@NonNull Banner banner, List<BitmapContainer> bitmap) {
        Bitmap result;
        result = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(360), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(getColor());

        // icon
        Bitmap localBitmap = Bitmap.createScaledBitmap(super.getIconFromList(bitmap), sizeMultiplicator(80), sizeMultiplicator(80), false);
        // The icon is centered horizontally: 140 + 80 + 140 = 360.
        drawBitmap(canvas, localBitmap, sizeMultiplicator(140), sizeMultiplicator(22), banner.withShadow);
        localBitmap.recycle();

        // Title
        drawText(canvas, banner.nativeAd.getTitle(), sizeMultiplicator(22), sizeMultiplicator(124), sizeMultiplicator(316), sizeMultiplicator(24));

        // Screenshot 1
        double ratio = ((double) sizeMultiplicator(150)) / super.getFirstScreenshotFromList(bitmap).getWidth();
        // The height keeps the first screenshot's aspect ratio. For example, a 300x600 source
        // gives a ratio of 450/300 = 1.5 and a 450x900 tile.
        localBitmap = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(bitmap), sizeMultiplicator(150), (int) (super.getFirstScreenshotFromList(bitmap).getHeight() * ratio), false);
        drawBitmap(canvas, localBitmap, sizeMultiplicator(22), sizeMultiplicator(180), banner.withShadow);
        localBitmap.recycle();

        // Screenshot 2
        localBitmap = Bitmap.createScaledBitmap(super.getScreenshotFromList(1, bitmap), sizeMultiplicator(150), (int) (super.getFirstScreenshotFromList(bitmap).getHeight() * ratio), false);
        // The second tile starts 16 units after the first ends (22 + 150 = 172) and leaves a
        // 22-unit right margin.
        drawBitmap(canvas, localBitmap, sizeMultiplicator(188), sizeMultiplicator(180), banner.withShadow);
        localBitmap.recycle();

        canvas.save();
        return result;
    }
}
