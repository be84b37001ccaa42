/*
 * Reports the call-to-action wording variation as always loaded, runs the callback at once, and
 * returns the price text from getText unchanged.
 */
package com.taldavia.taldavia.extensions.abTest;

public class ABTestCtaWordingWrapper {

    public static boolean isVariationLoaded() {
        return true;
    }

    public static void getVariation(OnVariationLoaded mCallback) {
        mCallback.onVariationLoaded();
    }


    public static String getText(String priceString) {
        return priceString;
    }

    public interface OnVariationLoaded {void onVariationLoaded();}
}
