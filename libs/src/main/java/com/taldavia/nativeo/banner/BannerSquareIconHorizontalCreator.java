/*
 * Draws the square icon banner for a wide screenshot on a canvas of 360 by 360 base units. It
 * places an 80-unit icon centred horizontally near the top, then the first screenshot, scaled to
 * 144 units high and centred, below it.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerSquareIconHorizontalCreator extends BannerCreator{

    @Override
    Bitmap draw(@NonNull final Banner banner, List<BitmapContainer> containers) {

        Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(360), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Draw bg
        canvas.drawColor(getColor());

        //Draw icon
        Bitmap icon = Bitmap.createScaledBitmap(super.getIconFromList(containers), sizeMultiplicator(80), sizeMultiplicator(80), false);
        // 140 + 80 + 140 = 360 centres the icon across; down, it spans 50 to 130.
        drawBitmap(canvas, icon, sizeMultiplicator(140), sizeMultiplicator(50), banner.withShadow);
        icon.recycle();

        //Draw screen
        double ratio = (double) sizeMultiplicator(144) / super.getFirstScreenshotFromList(containers).getHeight();
        // Height is fixed at 144 units, with width scaled by the same ratio. The screenshot then
        // spans 180 to 324 down, which leaves 36 units below it.
        Bitmap screenBitmapCroped = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers),
                (int) (super.getFirstScreenshotFromList(containers).getWidth() * ratio),
                sizeMultiplicator(144),
                false);

        // Centring offset. A screenshot wider than 360 units gives a negative x and is trimmed on
        // both sides by the canvas.
        int x = (sizeMultiplicator(360) - screenBitmapCroped.getWidth()) / 2;

        drawBitmap(canvas, screenBitmapCroped, x, sizeMultiplicator(180), banner.withShadow);
        screenBitmapCroped.recycle();

        canvas.save();

        return bitmap;
    }

}
