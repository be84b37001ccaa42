/*
 * Draws two tall screenshots side by side over the background colour on a canvas of 360 by 188
 * base units. Each is 150 units wide, with 22-unit outer margins and a 16-unit gap (22 + 150 + 16
 * + 150 + 22 = 360).
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerScreenshotsVerticalCreator extends BannerCreator{

    @Override
    Bitmap draw(@NonNull final Banner banner, List<BitmapContainer> containers) {

        Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(188), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Draw bg
        canvas.drawColor(getColor());

        //Draw screen
        double ratio = (double) sizeMultiplicator(150) / super.getFirstScreenshotFromList(containers).getWidth();
        // ratio comes from the first screenshot's width and is reused when scaling the second.
        Bitmap screenBitmapCroped = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers),
                sizeMultiplicator(150),
                (int) (super.getFirstScreenshotFromList(containers).getHeight() * ratio), false);

        // Starting at y 22, any scaled height over 166 units runs past the bottom edge and is not
        // drawn.
        drawBitmap(canvas, screenBitmapCroped, sizeMultiplicator(22), sizeMultiplicator(22), banner.withShadow);
        screenBitmapCroped.recycle();


        //Draw second screen
        Bitmap secondScreenBitmapCroped = Bitmap.createScaledBitmap(super.getScreenshotFromList(1, containers),
                sizeMultiplicator(150),
                (int) (super.getFirstScreenshotFromList(containers).getHeight() * ratio), false);

        // The second bitmap is scaled to the first screenshot's height times the first's ratio, so
        // both tiles come out the same size whatever the second's proportions; it sits at x 188.
        drawBitmap(canvas, secondScreenBitmapCroped, sizeMultiplicator(188), sizeMultiplicator(22), banner.withShadow);
        secondScreenBitmapCroped.recycle();

        canvas.save();

        return bitmap;
    }


}
