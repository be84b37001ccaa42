package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.taldavia.nativeo.NativeAd;

public class Banner
{
	public static final int LIGHTER = 1, NORMAL = 2, DARKER = 3;

	@ColorInt
	final int backgroundColor;
	final int backgroundColorType;
	final int bannerType;
	final NativeAd<?> nativeAd;
	final boolean withShadow;

	private Banner(@ColorInt Integer backgroundColor, int backgroundColorType, int bannerType, NativeAd<?> nativeAd, boolean withShadow)
	{
		// null means unset and takes the ad's theme color with a light grey fallback.
		if (backgroundColor == null)
			this.backgroundColor = nativeAd.getThemeColor(0xFFCCCCCC);
		else
			this.backgroundColor = backgroundColor;

		this.backgroundColorType = backgroundColorType;
		this.bannerType = bannerType;
		this.nativeAd = nativeAd;
		this.withShadow = withShadow;
	}

	/**
	 * Defaults: no shadow, NORMAL color type, theme background color.
	 */
	public static class Builder
	{
		@ColorInt private Integer backgroundColor;
		private int backgroundColorType = NORMAL;
		private NativeAd nativeAd;
		private int bannerType;
		private boolean withShadow;
		public Builder(@NonNull NativeAd nativeAd, @BannerTypeDef int bannerType)
		{
			this.nativeAd = nativeAd;
			this.bannerType = bannerType;
		}

		public Builder setBackgroundColor(@ColorInt int backgroundColor)
		{
			this.backgroundColor = backgroundColor;
			return this;
		}

		public Builder setBackgroundColorType(@BannerColorDef int backgroundColorType)
		{
			this.backgroundColorType = backgroundColorType;
			return this;
		}

		public Builder withShadow(boolean withShadow)
		{
			this.withShadow = withShadow;
			return this;
		}

		public Banner build()
		{
			return new Banner(backgroundColor, backgroundColorType, bannerType, nativeAd, withShadow);
		}
	}

	public interface Callback
	{
		/**
		 * Sent once placeholder bitmap is created.
		 * @param placeholderBitmap - the placeholder bitmap, generated with asset colors.
		 */

		void onPlaceholderCreated(Bitmap placeholderBitmap);

		/**
		 * Sent once banner bitmap has been created somehow.
		 * @param bannerBitmap - banner bitmap.
		 */

		void onBannerCreated(Bitmap bannerBitmap);

		/**
		 * Error encountered during banner creation.
		 * @param e - java.Exception.
		 */
		void onBannerError(Exception e);

	}
}
