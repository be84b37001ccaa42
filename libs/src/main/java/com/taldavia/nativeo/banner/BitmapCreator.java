/*
 * Sizing and colour helpers shared by the bitmap builders. sizeMultiplicator triples every size,
 * so 360 becomes 1080 px, and getColor lightens or darkens the banner's background by 10%
 * according to its colour type.
 */
package com.taldavia.nativeo.banner;

class BitmapCreator {
    protected int sizeMultiplicator(int size) {
        return size * 3;
    }

    protected int getColor(Banner banner) {
        int color;
        // 1: lighter, 3: darker, anything else: original color
        switch (banner.backgroundColorType) {
            case Banner.LIGHTER:
                color = ColorUtils.lighten(banner.backgroundColor, 0.10);
                break;
            case Banner.DARKER:
                color = ColorUtils.darken(banner.backgroundColor, 0.10);
                break;
            default:
                color = banner.backgroundColor;
                break;
        }
        return color;
    }

}
