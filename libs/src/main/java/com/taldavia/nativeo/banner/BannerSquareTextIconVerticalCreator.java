/*
 * Draws the square text banner for a tall screenshot on a canvas of 360 by 360 base units. Over
 * the background colour it places an icon centred at the top, the ad title beneath it, and the
 * first screenshot scaled to 150 units wide and centred from y 180.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerSquareTextIconVerticalCreator extends BannerCreator {


    @Override
    Bitmap draw(@NonNull final Banner banner, List<BitmapContainer> containers) {

        Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(360), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Draw bg
        canvas.drawColor(getColor());

        //Draw icon
        Bitmap icon = Bitmap.createScaledBitmap(super.getIconFromList(containers), sizeMultiplicator(80), sizeMultiplicator(80), false);
        // The icon spans 22 to 102 down and 140 to 220 across. The title then starts at 124 and
        // uses 22 and 316, which with a second 22 add up to the 360-unit width.
        drawBitmap(canvas, icon, sizeMultiplicator(140), sizeMultiplicator(22), banner.withShadow);
        icon.recycle();

        //Draw text
        drawText(canvas, banner.nativeAd.getTitle(), sizeMultiplicator(22), sizeMultiplicator(124), sizeMultiplicator(316), sizeMultiplicator(24));

        //Draw screen
        double ratio = (double) sizeMultiplicator(150) / super.getFirstScreenshotFromList(containers).getWidth();
        // Width is fixed at 150 units and height follows the aspect ratio. A screenshot taller
        // than 180 units after scaling runs past the bottom edge and is cut off.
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
