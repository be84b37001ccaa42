/*
 * Base for banner drawers: generate stores the banner and hands off to a subclass's draw. The
 * shared helpers pick screenshot or icon bitmaps by type, draw bitmaps with an optional blurred
 * drop shadow, and draw centred, truncated white text. The stored banner feeds getColor, so
 * helpers that use it work only after generate has run.
 */
package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

abstract class BannerCreator extends BitmapCreator
{
	private static final int shadowColor = Color.parseColor("#66000000");
	/**
	 * DST_IN keeps the destination only where the source has alpha, which turns the shadow fill
	 * into the bitmap's silhouette.
	 */
	private static final Xfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private static final Paint shadowPaint = new Paint();
	Banner banner;
	static
	{
		shadowPaint.setXfermode(mode);
	}

	Bitmap generate(@NonNull Banner banner, @NonNull List<BitmapContainer> bitmapContainerList)
	{
		this.banner = banner;
		return draw(banner, bitmapContainerList);
	}

	protected int getColor()
	{
		return getColor(banner);
	}

	private Bitmap getShadowBitmap(Bitmap in)
	{
		Bitmap iconShadow = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas iconShadowCanvas = new Canvas(iconShadow);
		iconShadowCanvas.drawColor(shadowColor);
		iconShadowCanvas.drawBitmap(in, 0, 0, shadowPaint);
		iconShadowCanvas.save();

		// Padding of 8 units on every side gives the blur of radius 8 room to spread without being
		// cut off at the edges.
		Bitmap paddedShadow = Bitmap.createBitmap(in.getWidth() + sizeMultiplicator(16), in.getHeight() + sizeMultiplicator(16), Bitmap.Config.ARGB_8888);
		Canvas paddedShadowCanvas = new Canvas(paddedShadow);
		paddedShadowCanvas.drawColor(getColor());
		paddedShadowCanvas.drawBitmap(iconShadow, sizeMultiplicator(8), sizeMultiplicator(8), null);
		paddedShadowCanvas.save();

		iconShadow.recycle();

		return new StackBlur().blur(sizeMultiplicator(8), paddedShadow);
	}

	void drawBitmap(Canvas canvas, Bitmap bitmap, int left, int top, boolean shadow)
	{
		if (shadow)
		{
			Bitmap iconShadow = getShadowBitmap(bitmap);
			// Shifting by 8 units cancels the padding so the silhouette sits under the bitmap,
			// which is drawn afterwards on top.
			canvas.drawBitmap(iconShadow, left - sizeMultiplicator(8), top - sizeMultiplicator(8), null);
			iconShadow.recycle();
		}
		canvas.drawBitmap(bitmap, left, top, null);
	}

	void drawText(Canvas c, String text, int left, int top, int maxWidth, int textSize)
	{
		String mText = text;
		Paint mTextPaint = new Paint();
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Rect textBounds = new Rect();
		mTextPaint.getTextBounds(mText, 0, mText.length(), textBounds);
		float mTextWidth = mTextPaint.measureText(mText);

		// Each pass drops four characters and adds three dots, a net loss of one: "Super Game"
		// becomes "Super " then, with the trailing space trimmed, "Super...".
		while (mTextWidth > maxWidth)
		{
			mText = mText.substring(0, mText.length() - 4);
			if (mText.endsWith(" "))
				mText = mText.substring(0, mText.length() - 1);
			mText += "...";
			mTextWidth = mTextPaint.measureText(mText);
		}

		int mTextHeight = textBounds.height();
		// The x offset centres the measured width in the maxWidth box; y is the baseline, placed
		// half the text-bounds height below top.
		c.drawText(mText, (maxWidth / 2) - (mTextWidth / 2) + left, (mTextHeight / 2) + top, mTextPaint);
	}

	Bitmap getIconFromList(List<BitmapContainer> bitmapList)
	{
		for (BitmapContainer bitmapContainer : bitmapList)
			if (bitmapContainer.type == 1)
				return bitmapContainer.bitmap;

		return null;
	}

	Bitmap getFirstScreenshotFromList(List<BitmapContainer> bitmapList)
	{
		return getScreenshotFromList(0, bitmapList);
	}

	Bitmap getScreenshotFromList(int position, List<BitmapContainer> bitmapList)
	{
		List<BitmapContainer> temporaryList = new ArrayList<>();

		for (BitmapContainer bitmapContainer : bitmapList)
			if (bitmapContainer.type == 2)
				temporaryList.add(bitmapContainer);

		// position counts only type 2 entries, so 0 is the first screenshot even if an icon comes
		// before it; too few screenshots throws IndexOutOfBoundsException.
		return temporaryList.get(position).bitmap;
	}

	abstract Bitmap draw(@NonNull Banner banner, List<BitmapContainer> containers);
}
