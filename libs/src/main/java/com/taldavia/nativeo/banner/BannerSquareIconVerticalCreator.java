/*
 * Draws the square icon banner for a tall screenshot on a canvas of 360 by 360 base units. Over
 * the background it places an 80-unit icon centred at the top, with the first screenshot scaled to
 * 150 units wide and centred below it.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerSquareIconVerticalCreator extends BannerCreator {


    @Override
    Bitmap draw(@NonNull final Banner banner, List<BitmapContainer> containers) {

        Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(360), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Draw bg
        canvas.drawColor(getColor());

        //Draw icon
        Bitmap icon = Bitmap.createScaledBitmap(super.getIconFromList(containers), sizeMultiplicator(80), sizeMultiplicator(80), false);
        drawBitmap(canvas, icon, sizeMultiplicator(140), sizeMultiplicator(50), banner.withShadow);
        icon.recycle();

        //Draw screen
        double ratio = (double) sizeMultiplicator(150) / super.getFirstScreenshotFromList(containers).getWidth();
        // Width is fixed at 150 units and height follows the aspect ratio. A tall screenshot can
        // exceed the 180 units left below y 180 and is then cut at the bottom edge.
        Bitmap screenBitmapCroped = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers),
                sizeMultiplicator(150),
                (int) (super.getFirstScreenshotFromList(containers).getHeight() * ratio),
                false);

        // 105 + 150 + 105 = 360 centres the screenshot across.
        drawBitmap(canvas, screenBitmapCroped, sizeMultiplicator(105), sizeMultiplicator(180), banner.withShadow);
        screenBitmapCroped.recycle();

        canvas.save();

        return bitmap;
    }

}
