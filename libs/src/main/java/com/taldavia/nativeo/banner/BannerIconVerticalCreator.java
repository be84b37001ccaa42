/*
 * Draws the icon banner for a tall screenshot on a canvas of 360 by 188 base units, each passed
 * through sizeMultiplicator. It paints the background, a vertically centred 80-unit icon on the
 * left, and the first screenshot scaled to 150 units wide on the right.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerIconVerticalCreator extends BannerCreator {

    @Override
    Bitmap draw(@NonNull final Banner banner, List<BitmapContainer> containers) {

        Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(188), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Draw bg
        canvas.drawColor(getColor());

        //Draw icon
        Bitmap icon = Bitmap.createScaledBitmap(super.getIconFromList(containers), sizeMultiplicator(80), sizeMultiplicator(80), false);
        drawBitmap(canvas, icon, sizeMultiplicator(54), sizeMultiplicator(54), banner.withShadow);
        icon.recycle();

        //Draw screen
        double ratio = (double) sizeMultiplicator(150) / super.getFirstScreenshotFromList(containers).getWidth();
        // Width is fixed at 150 units and height keeps the aspect ratio. If sizeMultiplicator(150)
        // were 150, a 720x1280 screenshot gives a ratio of about 0.208 and becomes 150x266.
        Bitmap screenBitmapCroped = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers),
                sizeMultiplicator(150),
                (int) (super.getFirstScreenshotFromList(containers).getHeight() * ratio),
                false);

        // 188 + 150 leaves a 22-unit right margin. Height beyond the 166 units below y 22 runs
        // past the bottom edge and is cut off, so the 266-unit example shows only its top 166.
        drawBitmap(canvas, screenBitmapCroped, sizeMultiplicator(188), sizeMultiplicator(22), banner.withShadow);
        screenBitmapCroped.recycle();


        canvas.save();

        return bitmap;
    }


}
