package com.taldavia.appofthenight.ui;

/**
 * Keys for Intent extras shared by the activities implementing this.
 */
public interface ExtraIntentParameter {
    /**
     * Offer
     */
    String EXTRA_OFFER = "extra_offer";
    /**
     * List of offers
     */
    String EXTRA_OFFERS = "extra_offers";

    /**
     * A/B test for the appGotd design
     */
    String EXTRA_AB_TEST_DESIGN = "abTestGotdDesign";
}
