/*
 * Integer codes for the banner layouts, spaced in steps of ten; BannerTypeDef limits annotated
 * ints to these seven values.
 */
package com.taldavia.nativeo.banner;

public class BannerType {
    final public static int BANNER_ICON = 10;
    final public static int BANNER_SCREENSHOTS = 20;
    final public static int SQUARE_ICON = 30;
    final public static int SQUARE_TEXT_ICON = 40;
    final public static int SQUARE_SCREENSHOTS = 50;
    final public static int SQUARE_TEXT_SCREENSHOTS = 60;
    final public static int ADMOB_SCREENSHOT = 70;
}
