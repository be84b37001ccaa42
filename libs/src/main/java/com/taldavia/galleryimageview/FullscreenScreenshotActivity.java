/*
 * Shows a full-screen pager of images: subclasses supply a PagerAdapter for the parcelable list
 * passed in the launching intent, and the pager opens at the requested position. A page-change
 * listener tracks the selected page, swipe direction and scroll state. Once a swipe settles, it
 * resets zoom on every TouchImageView in the pager, so a page is not left zoomed when the user
 * returns to it.
 */
package com.taldavia.galleryimageview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public abstract class FullscreenScreenshotActivity<T extends Parcelable> extends Activity {
    /**
     * Intent extra keys: URLs holds an ArrayList of T, POSITION the starting index (0 if absent).
     */
    public static final String URLs = "screenshot_url";
    public static final String POSITION = "screenshot_pos";

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_screenshot);

        ArrayList<T> urlList;
        // A missing intent or list yields an empty list, so getAdapter never receives null.
        if (getIntent() != null && getIntent().getParcelableArrayListExtra(URLs) != null)
            urlList = getIntent().getParcelableArrayListExtra(URLs);
        else
            urlList = new ArrayList<>();
        int initialPosition = getIntent().getExtras().getInt(POSITION, 0);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.fullscreen_viewpager);
        viewPager.setAdapter(getAdapter(urlList));
        // Keeps four pages on each side alive, so resetZoom also reaches those already-built
        // neighbours.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Listener state: selectedPage is the last selected index, isLeftSwipe is set when the
            // new index is not above it, hasPageBeenSelected arms a reset, and currentState
            // mirrors the pager's scroll state.
            boolean isLeftSwipe;
            int selectedPage, selectionCount, currentState;
            boolean hasPageBeenSelected;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // For a move to a lower or equal index, the reset waits until a scroll callback
                // reports zero pixel offset on the selected page, meaning it has come to rest
                // there.
                if(!hasPageBeenSelected || isLeftSwipe) {
                    if (hasPageBeenSelected && isLeftSwipe && positionOffsetPixels == 0 && position == selectedPage) {
                        resetZoom();
                    }
                    return;
                }

                // For a move to a higher index, the reset fires on the first scroll callback at
                // the selected position while the pager is settling.
                if (position == selectedPage) {
                    if (currentState == ViewPager.SCROLL_STATE_SETTLING) {
                        resetZoom();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                isLeftOrRightSwipe(position);

                // Checks for the first time the user sets the position to 1 or if has been set to 1
                // then any other position
                if((position == 1 && selectionCount == 0) || selectionCount != 0) {
                    hasPageBeenSelected = true;
                }

                if(position != selectedPage) {
                    selectedPage = position;
                }

                selectionCount++;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                currentState = state;
            }

            private void isLeftOrRightSwipe(int position) {
                if(selectedPage < position)
                    isLeftSwipe = false;
                else
                    isLeftSwipe = true;
            }

            // Resetting disarms hasPageBeenSelected, so another reset needs a fresh selection.
            private void resetZoom() {
                // iterating all children and find TouchImageView in view
                // tree of each children.
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    View view = viewPager.getChildAt(i);
                    TouchImageView image = (TouchImageView) view.findViewById(R.id.fullscreen_screenshot);
                    // resetting image if it is present.
                    if (image != null) {
                        image.resetZoom();
                    }
                }
                hasPageBeenSelected = false;
            }
        });
        viewPager.setCurrentItem(initialPosition);
    }


    /**
     * Called once from onCreate with the intent's list; zoom resets only reach pages whose views
     * contain a TouchImageView with id fullscreen_screenshot.
     */
    protected abstract PagerAdapter getAdapter(ArrayList<T> urls);
}
