/*
 * A lint-time check that an annotated int holds one of the seven BannerType codes; with SOURCE
 * retention, nothing of it is kept after compilation.
 */
package com.taldavia.nativeo.banner;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef(value = {BannerType.BANNER_ICON, BannerType.BANNER_SCREENSHOTS, BannerType.SQUARE_ICON, BannerType.SQUARE_TEXT_ICON, BannerType.SQUARE_SCREENSHOTS, BannerType.SQUARE_TEXT_SCREENSHOTS, BannerType.ADMOB_SCREENSHOT})
@Retention(RetentionPolicy.SOURCE)
public @interface BannerTypeDef {
}
