/*
 * Draws a square banner for tall screenshots on a canvas of 360 by 360 base units. It shows an
 * 80-unit icon centred near the top and, from y 180, two screenshots side by side, each 150 units
 * wide and given the first's scaled height.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerSquareScreenshotsVerticalCreator extends BannerCreator {

    @Override
    Bitmap draw(@NonNull final Banner banner, List<BitmapContainer> containers) {
        Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(360), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Draw bg
        canvas.drawColor(getColor());

        //Draw icon
        Bitmap icon = Bitmap.createScaledBitmap(super.getIconFromList(containers), sizeMultiplicator(80), sizeMultiplicator(80), false);
        // Same icon spot as the other square creators: centred across and spanning 50 to 130 down.
        drawBitmap(canvas, icon, sizeMultiplicator(140), sizeMultiplicator(50), banner.withShadow);
        icon.recycle();


        // ratio is taken from the first screenshot's width and reused for both screenshots.
        double ratio = (double) sizeMultiplicator(150) / super.getFirstScreenshotFromList(containers).getWidth();
        Bitmap screenBitmapCroped = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers),
                sizeMultiplicator(150),
                (int) (super.getFirstScreenshotFromList(containers).getHeight() * ratio), false);

        // x 22 and x 188 with widths of 150 leave 22-unit outer margins and a 16-unit gap. Any
        // height over 180 units runs below the 360-unit edge and is cut off.
        drawBitmap(canvas, screenBitmapCroped, sizeMultiplicator(22), sizeMultiplicator(180), banner.withShadow);
        screenBitmapCroped.recycle();


        //Draw second screen
        Bitmap secondScreenBitmapCroped = Bitmap.createScaledBitmap(super.getScreenshotFromList(1, containers),
                sizeMultiplicator(150),
                (int) (super.getFirstScreenshotFromList(containers).getHeight() * ratio), false);

        // The second bitmap is scaled to the first screenshot's height, not its own, so both tiles
        // have identical size whatever the second's proportions.
        drawBitmap(canvas, secondScreenBitmapCroped, sizeMultiplicator(188), sizeMultiplicator(180), banner.withShadow);
        secondScreenBitmapCroped.recycle();

        canvas.save();

        return bitmap;
    }

}
