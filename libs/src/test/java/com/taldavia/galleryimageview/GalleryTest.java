/*
 * Opens FullscreenScreenshotActivity on three image URIs at position 1 through a test subclass.
 * The subclass's adapter records each item and sets a blank 100 by 50 bitmap in place of loading
 * it. The test checks the pager's starting page, that every item was loaded, paging to another
 * item, and how TouchImageView's zoom decides whether the image takes horizontal scrolls.
 */
package com.taldavia.galleryimageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fullscreen gallery: one zoomable page per item, opened at the given one. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Public and static so Robolectric can create it from an intent. getAdapter supplies the pager
     * adapter the activity uses.
     */
    public static class Gallery extends FullscreenScreenshotActivity<Uri> {
        final List<Uri> loaded = new ArrayList<>();

        @Override
        protected PagerAdapter getAdapter(ArrayList<Uri> urls) {
            return new FullScreenImageAdapter<Uri>(this, urls) {
                @Override
                protected void loadImage(Context context, Uri item, ImageView imageView, ProgressBar progressBar) {
                    // Records each bound item so the test can compare, in any order, which pages
                    // were loaded.
                    loaded.add(item);
                    // A non-square bitmap gives the view a drawable to fit and then zoom.
                    imageView.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
                }
            };
        }
    }

    @Test
    public void pagesThroughItemsAndZooms() {
        ArrayList<Uri> items = new ArrayList<>(Arrays.asList(Uri.parse("http://localhost/a.png"),
                Uri.parse("http://localhost/b.png"), Uri.parse("http://localhost/c.png")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery.class)
                .putParcelableArrayListExtra(FullscreenScreenshotActivity.URLs, items)
                .putExtra(FullscreenScreenshotActivity.POSITION, 1);
        // visible() attaches the window so the pager and its images get laid out. Idling the main
        // looper then runs the pending layout and adapter work.
        Gallery gallery = Robolectric.buildActivity(Gallery.class, intent).setup().visible().get();
        shadowOf(getMainLooper()).idle();

        ViewPager pager = (ViewPager) gallery.findViewById(R.id.fullscreen_viewpager);
        assertEquals(1, pager.getCurrentItem());
        // At position 1 the pager keeps the current page and one page on each side, so all three
        // items are created and loaded.
        assertEquals(3, pager.getChildCount());
        assertEquals(new HashSet<>(items), new HashSet<>(gallery.loaded));
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // a fitted picture leaves the swipe to the pager; a zoomed one pans first
        TouchImageView image = (TouchImageView) pager.getChildAt(0).findViewById(R.id.fullscreen_screenshot);
        // The scroll checks below depend on layout, so the image must have a real width first.
        assertTrue(image.getWidth() > 0);
        assertFalse(image.canScrollHorizontally(1));
        // A double tap at the centre zooms in, and the image can then pan both ways. The later
        // double tap, made from zoom 3, brings it back to fitted.
        doubleTap(image);
        assertTrue(image.canScrollHorizontally(1));
        assertTrue(image.canScrollHorizontally(-1));
        // Once reset to fitted, the image refuses horizontal scrolls and leaves swipes to the
        // pager.
        image.resetZoom();
        assertFalse(image.canScrollHorizontally(-1));
        image.setZoom(3f);
        assertTrue(image.canScrollHorizontally(1));
        doubleTap(image);
        assertFalse(image.canScrollHorizontally(1));
    }

    /**
     * Two down-up pairs 100 ms apart, each press 50 ms long, at the view's centre: close enough
     * together for a double tap. The events go straight to the image, not through the pager.
     */
    private static void doubleTap(TouchImageView image) {
        long t = SystemClock.uptimeMillis();
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
    }
}
