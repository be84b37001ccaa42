package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

import java.util.List;

class BannerAdmobVerticalCreator extends BannerCreator
{
	@Override
	Bitmap draw(@NonNull Banner banner, List<BitmapContainer> bitmap)
	{
		Bitmap b = Bitmap.createBitmap(sizeMultiplicator(360), sizeMultiplicator(188), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(getColor());

		Bitmap screenshot;
		// Fixed 150 width at x 105, which centers it in 360. A tall screenshot can overrun the 188
		// height and gets clipped. For example, 1080x1920 becomes about 266 high.
		double ratio = (double) sizeMultiplicator(150) / super.getFirstScreenshotFromList(bitmap).getWidth();
		screenshot = Bitmap.createScaledBitmap(super.getFirstScreenshotFromList(bitmap), sizeMultiplicator(150), (int) (super.getFirstScreenshotFromList(bitmap).getHeight() * ratio), false);

		drawBitmap(c, screenshot, sizeMultiplicator(105), sizeMultiplicator(22), banner.withShadow);
		screenshot.recycle();

		c.save();

		return b;
	}
}
