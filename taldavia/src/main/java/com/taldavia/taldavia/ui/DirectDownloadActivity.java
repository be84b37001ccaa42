/*
 * Turns a deep-link URI into a saved offer record and then sends the user straight on, so this
 * activity never shows a screen of its own. The URI's query parameters fill a StandardOffer, which
 * is saved with the click time before any redirect. The customLink parameter decides the target:
 * that link if present, otherwise the Play Store page for the bundle ID.
 */
package com.taldavia.taldavia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.taldavia.taldavia.model.offers.StandardOffer;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.UITools;

public class DirectDownloadActivity extends Activity{
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// getQueryParameter returns null for any parameter missing from the URI, so each of these
		// values may be null.
		String bundleID = getIntent().getData().getQueryParameter("bundleID");
		String downloadLink = getIntent().getData().getQueryParameter("downloadLink");
		String customLink = getIntent().getData().getQueryParameter("customLink");
		String name = getIntent().getData().getQueryParameter("name");
		String promoState = getIntent().getData().getQueryParameter("promoState");
		String normalPrice = getIntent().getData().getQueryParameter("normalPrice");
		String discountPrice = getIntent().getData().getQueryParameter("discountPrice");
		String source = getIntent().getData().getQueryParameter("source");
		
		StandardOffer offer = new StandardOffer();
		offer.setAppName(name);
		offer.setBundleName(bundleID);
		offer.setDownloadcountLink(downloadLink);
		// Boolean.parseBoolean is true only for "true" (any case), so a missing or other
		// promoState marks the offer as not a promotion.
		offer.setPromotionState(Boolean.parseBoolean(promoState) ? StandardOffer.IS_PROMOTION : StandardOffer.NOT_PROMOTION);
		// A missing or non-numeric price sends both prices to the catch, which only sets the
		// normal price to 0. For example, normalPrice "2.5" with no discountPrice first stores 2.5
		// and is then reset to 0.
		try {
			offer.setNormalPrice(Float.parseFloat(normalPrice));
			offer.setDiscountedPrice(Float.parseFloat(discountPrice));
		} catch (NullPointerException | NumberFormatException e) {
			offer.setNormalPrice(0);
		}
		offer.setClicked(System.currentTimeMillis());
		// Only the presence of customLink counts, so even an empty value picks the custom
		// redirect.
		offer.setCustomLink((customLink!=null) ? true : false);
		offer.setRedirectLink(customLink);
		// The offer is saved before launching, so the click is recorded even though the activity
		// finishes right after.
		offer.save();
		
		if(offer.isCustomLink()){
			UITools.launchUrl(this, offer.getRedirectLink());
		}else{
			String marketURL = AndroidTools.getPlayStoreURL(offer.getBundleName(), true);
			Log.d("MarketURL", marketURL);
			UITools.launchUrl(this, marketURL);
		}
		
		finish();
	}
}
