/*
 * Draws a banner of one wide screenshot and no icon. On a canvas of 360 by 188 base units, the
 * first screenshot is scaled to 144 units high and centred horizontally over the background
 * colour.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerScreenshotsHorizontalCreator extends BannerCreator {

    @Override
    Bitmap draw(@NonNull final Banner banner, List<BitmapContainer> containers) {

        Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(188), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Draw bg
        canvas.drawColor(getColor());

        //Draw screen
        double ratio = (double) sizeMultiplicator(144) / super.getFirstScreenshotFromList(containers).getHeight();
        // Height is fixed at 144 units, which leaves 22-unit margins above and below; the width
        // follows the screenshot's own proportions.
        Bitmap screenBitmapCroped = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers),
                (int) (super.getFirstScreenshotFromList(containers).getWidth() * ratio),
                sizeMultiplicator(144), false);

        // With sizeMultiplicator(360) at 360, a 300-unit-wide image gets x = (360 - 300) / 2 = 30.
        // An image wider than 360 gives a negative x and is cut equally on both sides.
        int x = (sizeMultiplicator(360) - screenBitmapCroped.getWidth()) / 2;

        drawBitmap(canvas, screenBitmapCroped, x, sizeMultiplicator(22), banner.withShadow);
        screenBitmapCroped.recycle();

        canvas.save();

        return bitmap;
    }

}
