/*
 * Supplies pager pages from an item list: instantiateItem inflates fullscreen_screenshot_page,
 * passes the item and the page's image view and progress bar to loadImage, then adds the page to
 * the container and returns the page itself as its key. Because the key is the view,
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.taldavia.galleryimageview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * One page per item: each page holds a TouchImageView (id fullscreen_screenshot) and a progress
 * bar, and the subclass loads the item's picture into them.
 */
public abstract class FullScreenImageAdapter<T> extends PagerAdapter {

    private final Context context;
    private final ArrayList<T> items;

    public FullScreenImageAdapter(@NonNull Context context, @NonNull ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    protected abstract void loadImage(Context context, T item, ImageView imageView, ProgressBar progressBar);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container below; with true,
        // inflate would return the container rather than the page.
        View page = LayoutInflater.from(context).inflate(R.layout.fullscreen_screenshot_page, container, false);
        loadImage(context, items.get(position),
                (ImageView) page.findViewById(R.id.fullscreen_screenshot),
                (ProgressBar) page.findViewById(R.id.fullscreen_progress));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
