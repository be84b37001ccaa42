/*
 * Draws a banner by filling the background color and fitting the first screenshot to the full
 * banner height, centred horizontally.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerAdmobHorizontalCreator extends BannerCreator
{
	@Override
	Bitmap draw(@NonNull Banner banner, List<BitmapContainer> containers)
	{
		Bitmap bitmap = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(188), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(getColor());

		Bitmap screenshot;
		// The scale keeps the aspect ratio: a screenshot twice the target height ends up half as
		// wide, and positionX splits the leftover width equally on both sides.
		double ratio = (double) sizeMultiplicator(188) / super.getFirstScreenshotFromList(containers).getHeight();
		screenshot = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(containers), (int) (super.getFirstScreenshotFromList(containers).getWidth() * ratio), sizeMultiplicator(188), false);
		int positionX = (sizeMultiplicator(360) - screenshot.getWidth()) / 2;

		drawBitmap(canvas, screenshot, positionX, 0, banner.withShadow);
		screenshot.recycle();

		canvas.save();

		return bitmap;
	}
}
