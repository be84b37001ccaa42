/*
 * Draws a square banner on a background colour: a centred icon, the ad title beneath it, and two
 * screenshots side by side. All sizes and positions are given on a 360-unit grid and passed
 * through sizeMultiplicator.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerSquareTextScreenshotsVertical extends BannerCreator {

    @Override
    Bitmap draw(@NonNull Banner banner, List<BitmapContainer> containers) {
        Bitmap result;
        // The canvas is square, 360 by 360 units, with every later coordinate on the same scale.
        result = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(360), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(getColor());

        // icon
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(super.getIconFromList(containers), sizeMultiplicator(80), sizeMultiplicator(80), false);
        // The icon is centred horizontally: 140 + 80 + 140 = 360, and it sits 22 units from the
        // top.
        drawBitmap(canvas, scaledBitmap, sizeMultiplicator(140), sizeMultiplicator(22), banner.withShadow);
        // Once the scaled copy is drawn onto the canvas it is no longer needed, so it is freed at
        // once rather than left for the garbage collector; the same holds after each screenshot.
        scaledBitmap.recycle();

        // Title
        drawText(canvas, banner.nativeAd.getTitle(), sizeMultiplicator(22), sizeMultiplicator(124), sizeMultiplicator(316), sizeMultiplicator(24));

        // Screenshot 1
        double ratio = ((double) sizeMultiplicator(150)) / super.getFirstScreenshotFromList(containers).getWidth();
        // The width is fixed at 150 units and the height keeps the first screenshot's aspect
        // ratio. For example, a target width of 450 px and a 900x1600 screenshot give a ratio of
        // 0.5 and a height of 800.
        scaledBitmap = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers), sizeMultiplicator(150), (int) (super.getFirstScreenshotFromList(containers).getHeight() * ratio), false);
        drawBitmap(canvas, scaledBitmap, sizeMultiplicator(22), sizeMultiplicator(180), banner.withShadow);
        scaledBitmap.recycle();

        // Screenshot 2
        scaledBitmap = Bitmap.createScaledBitmap(super.getScreenshotFromList(1, containers), sizeMultiplicator(150), (int) (super.getFirstScreenshotFromList(containers).getHeight() * ratio), false);
        // The second screenshot takes the width and height computed from the first one, so both
        // tiles come out the same size whatever the second's own proportions. The x positions 22
        // and 188 leave a 22-unit margin on each side and a 16-unit gap between the tiles.
        drawBitmap(canvas, scaledBitmap, sizeMultiplicator(188), sizeMultiplicator(180), banner.withShadow);
        scaledBitmap.recycle();

        canvas.save();
        return result;
    }
}
