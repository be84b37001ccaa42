/*
 * Decides when a native ad view earns an impression. When every mandatory view lies fully inside
 * the ad view's parent and the ad view exceeds minimum dimensions, it waits one second, rechecks
 * and calls the registrar's onImpress. Checks run after a first post, on layout changes of the ad
 * view and its parent, and on scroll. The pending state lives in the ad's waitingImpression flag,
 * which gates scheduling of a new delayed check. Clicks are forwarded to the ad's listeners.
 */
package com.taldavia.nativeo;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

class VisibilityChecker
{
	private final NativeAd<?> ad;
	private final View[] mandatoryVisibleViews;
 	private final View adView;
	private final AdViewRegistrar callback;
	/**
	 * Last non-null parent seen; a detached view keeps the old one, because getParent only updates
	 * on non-null.
	 */
	private ViewParent parent;
	private Runnable impressionRunnable;

	public VisibilityChecker(NativeAd<?> ad, View adView, AdViewRegistrar callback, View... mandatoryVisibleViews)
	{
		this.ad = ad;
		this.adView = adView;
		this.callback = callback;
		this.mandatoryVisibleViews = mandatoryVisibleViews;
		registerViewCallbacks();
	}

	private void registerViewCallbacks()
	{
		// Posting defers the first check until after the current message, giving the view a chance
		// to be attached so a parent can be found and listened to.
		adView.post(new Runnable()
		{
			@Override
			public void run()
			{
				getParent();
				checkVisibility();
				if (parent instanceof View)
				{
					((View) parent).addOnLayoutChangeListener(new View.OnLayoutChangeListener()
					{
						@Override
						public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
						{
							checkVisibility();
						}
					});
				}
			}
		});

         adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
 		{
 			@Override
 			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
 			{
 				getParent();
 				checkVisibility();
 			}
 		});

		adView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged()
			{
				checkVisibility();
			}
		});

		adView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (AbstractNativeAd.AdListener adListener : ad.listeners)
				{
					adListener.onClick(ad);
				}
			}
		});
	}

	private void getParent()
	{
		if (adView.getParent() != null)
			parent = adView.getParent();
	}

	private void checkVisibility()
	{
		// Without a View parent there are no bounds to compare against, so any pending impression
		// is cancelled.
		if (parent == null || !(parent instanceof View))
		{
			adView.removeCallbacks(impressionRunnable);
			ad.waitingImpression = false;
		}
		else
		{
 			// Partly visible views fall through both branches and leave a pending wait untouched;
 			// only a view wholly outside the parent cancels it.
 			if (isAllViewVisible(mandatoryVisibleViews, (View) parent) && isViewSizeCorrect(adView))
 			{
 				if (!ad.waitingImpression)
 					waitForImpressionRunnable();
 			}
 			else if (isViewInvisible(adView, (View) parent))
 			{
 				adView.removeCallbacks(impressionRunnable);
 				ad.waitingImpression = false;
 			}
		}
	}

	private boolean isViewSizeCorrect(View adView)
	{
		Resources resources = adView.getContext().getResources();
		return (adView.getMeasuredHeight() > resources.getDimensionPixelSize(R.dimen.ad_min_height) && adView.getMeasuredWidth() > resources.getDimensionPixelSize(R.dimen.ad_min_width));
	}

	private void waitForImpressionRunnable()
	{
		ad.waitingImpression = true;
		createImpressionRunnable();
		adView.postDelayed(impressionRunnable, 1000);
	}

	private void createImpressionRunnable()
	{
		impressionRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// After the delay only the mandatory views are rechecked, not the size; on failure
				// the flag is cleared so a later change can schedule again.
				if (isAllViewVisible(mandatoryVisibleViews, (View) parent))
					callback.onImpress();
				else
					ad.waitingImpression = false;
			}
		};
	}

	private boolean isAllViewVisible(View[] views, View scrollView)
	{
		for (View view : views)
		{
			if (!isViewVisible(view, scrollView))
				return false;
		}

		return true;
	}

	private boolean isViewVisible(View view, View scrollView)
	{
		int[] scrollBounds = new int[2];
		int[] viewBounds = new int[2];

		scrollView.getLocationInWindow(scrollBounds);
		view.getLocationInWindow(viewBounds);

		float viewTop = viewBounds[1];
		float viewBottom = viewTop + view.getHeight();

		float parentTop = scrollBounds[1];
		float parentBottom = parentTop + scrollView.getHeight();

		// Only vertical bounds are compared. Example: a parent at y 100 with height 500 spans 100
		// to 600; a view at 150 with height 200 ends at 350, so it counts if isShown is also true.
		return ((parentTop <= viewTop) && (parentBottom >= viewBottom)) && view.isShown();
	}

	private boolean isViewInvisible(View view, View scrollView)
	{
		int[] scrollBounds = new int[2];
		int[] viewBounds = new int[2];

		scrollView.getLocationInWindow(scrollBounds);
		view.getLocationInWindow(viewBounds);

		float viewTop = viewBounds[1];
		float viewBottom = viewTop + view.getHeight();

		float parentTop = scrollBounds[1];
		float parentBottom = parentTop + scrollView.getHeight();

		// True only with no vertical overlap: with the parent spanning 100 to 600, a view starting
		// at 620 or ending at 90 is invisible.
		return (parentTop > viewBottom || parentBottom < viewTop);
	}
}
