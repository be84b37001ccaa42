/*
 * Draws a banner with the first screenshot scaled to 150 units wide and placed over the background
 * color.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerAdmobVerticalCreator extends BannerCreator
{
	@Override
	Bitmap draw(@NonNull Banner banner, List<BitmapContainer> containers)
	{
		Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(188), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(getColor());

		Bitmap screenshot;
		double ratio = (double) sizeMultiplicator(150) / super.getFirstScreenshotFromList(containers).getWidth();
		screenshot = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers), sizeMultiplicator(150), (int) (super.getFirstScreenshotFromList(containers).getHeight() * ratio), false);

		// 105 equals (360 - 150) / 2, which centres it horizontally; the scaled height follows the
		// aspect ratio and anything below the canvas edge is clipped.
		drawBitmap(canvas, screenshot, sizeMultiplicator(105), sizeMultiplicator(22), banner.withShadow);
		screenshot.recycle();

		canvas.save();

		return bitmap;
	}
}
