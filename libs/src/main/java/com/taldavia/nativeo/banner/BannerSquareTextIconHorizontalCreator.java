/*
 * Draws the square text banner for a wide screenshot on a canvas of 360 by 360 base units. Over
 * the background it stacks an icon centred at the top, the ad title beneath it, and the first
 * screenshot scaled to 144 units high and centred from y 180.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

public class BannerSquareTextIconHorizontalCreator extends BannerCreator{

    @Override
    Bitmap draw(@NonNull final Banner banner, List<BitmapContainer> containers) {

        Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(360), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Draw bg
        canvas.drawColor(getColor());

        //Draw icon
        Bitmap icon = Bitmap.createScaledBitmap(super.getIconFromList(containers), sizeMultiplicator(80), sizeMultiplicator(80), false);
        // The icon spans 22 to 102 down, and the title call that follows starts at 124, 22 units
        // lower. Its 22 and 316 add up with a second 22 to the 360-unit width.
        drawBitmap(canvas, icon, sizeMultiplicator(140), sizeMultiplicator(22), banner.withShadow);
        icon.recycle();

        //Draw text
        drawText(canvas, banner.nativeAd.getTitle(), sizeMultiplicator(22), sizeMultiplicator(124), sizeMultiplicator(316), sizeMultiplicator(24));

        //Draw screen
        double ratio = (double) sizeMultiplicator(144) / super.getFirstScreenshotFromList(containers).getHeight();
        // Height is fixed at 144 units, so the screenshot spans 180 to 324 down; the width follows
        // the ratio.
        Bitmap screenBitmapCroped = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers),
                (int) (super.getFirstScreenshotFromList(containers).getWidth() * ratio),
                sizeMultiplicator(144),
                false);

        // With sizeMultiplicator(360) at 360, a 256-unit-wide screenshot gets x = 52. One wider
        // than 360 gives a negative x and is trimmed on both sides.
        int x = (sizeMultiplicator(360) - screenBitmapCroped.getWidth()) / 2;
        drawBitmap(canvas, screenBitmapCroped, x, sizeMultiplicator(180), banner.withShadow);
        screenBitmapCroped.recycle();

        canvas.save();

        return bitmap;
    }

}
