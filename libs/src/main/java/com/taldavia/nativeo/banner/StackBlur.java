package com.taldavia.nativeo.banner;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a box blur run horizontally then vertically (a running sum per channel, so
 * the cost does not grow with the radius). A mutable bitmap is blurred in place and returned;
 * any other gets a blurred mutable copy.
 */
class StackBlur {

    Bitmap blur(int radius, Bitmap bitmap) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        if (radius < 1 || width == 0 || height == 0) {
            return result;
        }
        int[] pixels = new int[width * height];
        int[] line = new int[Math.max(width, height)];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, radius, line);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, radius, line);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each of the count pixels (from start, step apart) with its neighbours within the
     * radius, edge pixels repeated.
     */
    private void blurLine(int[] pixels, int start, int step, int count, int radius, int[] line) {
        int window = 2 * radius + 1;
        long a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = pixels[start + clamp(i, count) * step];
            a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
        }
        for (int i = 0; i < count; i++) {
            line[i] = (int) (a / window) << 24 | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
            int in = pixels[start + clamp(i + radius + 1, count) * step];
            int out = pixels[start + clamp(i - radius, count) * step];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
            g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
            b += (in & 0xFF) - (out & 0xFF);
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = line[i];
        }
    }

    private static int clamp(int index, int count) {
        return Math.max(0, Math.min(count - 1, index));
    }
}
