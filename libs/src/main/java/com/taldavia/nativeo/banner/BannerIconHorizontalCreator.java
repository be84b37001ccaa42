/*
 * Draws the icon banner for a wide screenshot on a canvas of 360 by 188 base units, each passed
 * through sizeMultiplicator. Over the background colour it places an 80-unit icon centred
 * vertically on the left, then the first screenshot scaled to 144 units high on the right.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerIconHorizontalCreator extends BannerCreator{


    @Override
    Bitmap draw(@NonNull final Banner banner, List<BitmapContainer> containers) {

        Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(188), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Draw bg
        canvas.drawColor(getColor());

        //Draw icon
        Bitmap icon = Bitmap.createScaledBitmap(super.getIconFromList(containers), sizeMultiplicator(80), sizeMultiplicator(80), false);
        // 54 + 80 + 54 = 188 centres the icon vertically; across, it spans 54 to 134.
        drawBitmap(canvas, icon, sizeMultiplicator(54), sizeMultiplicator(54), banner.withShadow);
        icon.recycle();

        //Draw screen
        double ratio = (double) sizeMultiplicator(144) / super.getFirstScreenshotFromList(containers).getHeight();
        // Height is fixed at 144 units and width keeps the aspect ratio. If sizeMultiplicator(144)
        // were 288, a 1280x720 screenshot gives a ratio of 0.4 and becomes 512x288.
        Bitmap screenBitmapCroped = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers),
                (int) (super.getFirstScreenshotFromList(containers).getWidth() * ratio),
                sizeMultiplicator(144), false);

        // Placed at x 188 with 22 units above and below (22 + 144 + 22 = 188). Any width past the
        // canvas's right edge is not drawn.
        drawBitmap(canvas, screenBitmapCroped, sizeMultiplicator(188), sizeMultiplicator(22), banner.withShadow);
        screenBitmapCroped.recycle();

        canvas.save();

        return bitmap;
    }


}
