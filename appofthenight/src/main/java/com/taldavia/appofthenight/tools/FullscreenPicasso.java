/*
 * Shows an ad's screenshots full screen in a paged gallery, with an overlay holding the ad's icon,
 * title and call-to-action button. onCreate puts the overlay over the inherited pager, then waits
 * on the daily ad task from FeedSingleton. When that task yields an ad, the views are registered
 * with AdViewRegistrar and initHeaderTask fills in the icon and title on the UI thread. The
 * adapter's loadImage chains three load calls, so each page shows the small, then the medium, then
 * the large picture in the same ImageView. load wraps one Picasso request in a Bolts task that
 * ends when the bitmap arrives or fails.
 */
package com.taldavia.appofthenight.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.taldavia.appofthenight.R;
import com.taldavia.appofthenight.network.FeedSingleton;
import com.taldavia.galleryimageview.FullScreenImageAdapter;
import com.taldavia.galleryimageview.FullscreenScreenshotActivity;
import com.taldavia.galleryimageview.TouchImageView;
import com.taldavia.nativeo.AdViewRegistrar;
import com.taldavia.nativeo.NativeAd;
import com.taldavia.nativeo.Picture;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import me.relex.circleindicator.CircleIndicator;

import timber.log.Timber;

public class FullscreenPicasso extends FullscreenScreenshotActivity<Picture>{

    /**
     * Set in onCreate and written later by initHeaderTask, so onCreate must assign them before the
     * ad task can finish.
     */
    ImageView mAppIcon;
    TextView mAppTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // and the translucent status flag is cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }

        FrameLayout myLayout = (FrameLayout)findViewById(android.R.id.content);

        RelativeLayout rLayout =  (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.fullscreen_cta, null);

        mAppIcon = (ImageView) rLayout.findViewById(R.id.applogo_imageview_fullscreen);
        mAppTitle = (TextView) rLayout.findViewById(R.id.appname_textview_fullscreen);
        final Button CTAButton = (Button) rLayout.findViewById(R.id.download_current_button_full_screen);

        final LinearLayout holderAd = (LinearLayout) rLayout.findViewById(R.id.linearLayoutHeader);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, com.taldavia.core.tools.UITools.dpToPx(this, 50), 0, 0);

        final ViewPager viewpager = (ViewPager) myLayout.findViewById(R.id.fullscreen_viewpager);
        final CircleIndicator indicator = (CircleIndicator) rLayout.findViewById(R.id.indicator_viewpager);

        viewpager.setClipToPadding(false);
        // These values are raw pixels, not dp; with clipping to padding off, the edges of the
        // neighbouring pages show inside the padding.
        viewpager.setPadding(50, 50, 50, 30);
        viewpager.setPageMargin(20);

        viewpager.setLayoutParams(params);
        indicator.setViewPager(viewpager);

        myLayout.addView(rLayout);

        //Initialize the output UI
        if(FeedSingleton.getInstance().getDaily() != null){
            FeedSingleton.getInstance().getDaily().continueWith(new Continuation<NativeAd<?>, Void>() {
                @Override
                public Void then(Task<NativeAd<?>> task) throws Exception {
                    // A faulted task or a null ad leaves the overlay empty; the activity stays
                    // open in that case.
                    if(task.getResult() != null && !task.isFaulted()){
                        //Register views
                        final AdViewRegistrar<?> adViewRegistrar = AdViewRegistrar.create(task.getResult());
                        adViewRegistrar.setAdView(holderAd)
                                .setTitleView(mAppTitle)
                                .setIconView(mAppIcon)
                                .setCallToActionView(CTAButton)
                                .setScreenshotView(viewpager)
                                .register();

                        //Initialize header
                        initHeaderTask(task.getResult());
                    }
                    return null;
                }
            });
        }else{
            // With no daily ad task there is nothing to show, so the activity closes at once.
            finish();
        }
    }

    /**
     * Initialize the icon's app and the app name of the ad
     * @param nativeAd : the ad that we want display.
     */
    private Task<Void> initHeaderTask(@NonNull final NativeAd nativeAd){
        // Runs on the UI thread because the continuation in onCreate is given no executor and may
        // run on whatever thread finishes the ad task.
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                //We initialize the icon and the name here
                Picasso.with(FullscreenPicasso.this).load(nativeAd.getIcon()).placeholder(R.drawable.loading).into(mAppIcon);
                mAppTitle.setText(nativeAd.getTitle());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected PagerAdapter getAdapter(ArrayList<Picture> urlList) {
        return new FullScreenImageAdapter<Picture>(FullscreenPicasso.this, urlList) {
            @Override
            protected void loadImage(final Context ctxt, final Picture picture, final ImageView imageView, final ProgressBar progressView) {


                // Stays visible until the thumbnail request reports success or failure.
                progressView.setVisibility(View.VISIBLE);



                Task<Void> thumbnail = load(ctxt, picture.getSmall(), imageView, progressView);

                // continueWithTask runs the next stage even when the previous one failed, so a
                // broken thumbnail still leads to the medium and then the large load.
                thumbnail.continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override public Task<Void> then(Task<Void> task) throws Exception {

                        // Hides the spinner again in case load reset nothing because the thumbnail
                        // failed before any callback.
                        progressView.setVisibility(View.GONE);

                        return load(ctxt, picture.getMedium(), imageView, progressView);
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override public Task<Void> then(Task<Void> task) throws Exception {
                        return load(ctxt, picture.getLarge(), imageView, progressView);
                    }
                }, Task.UI_THREAD_EXECUTOR).onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override public Task<Void> then(Task<Void> task) throws Exception {
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        };
    }

    /**
     * Returns a task that gets a null result when the bitmap is set, or an error when Picasso
     * reports failure; until then it stays incomplete.
     */
    private Task<Void> load(Context ctxt, String url, final ImageView imageView, final ProgressBar progressView){
        final TaskCompletionSource<Void> successful = new TaskCompletionSource<>();

        WindowManager windowManager = (WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        boolean isHorizontal = false;

        // Rotations of 90 or 270 degrees from the display's natural orientation are treated as
        // landscape, which picks the side used for the size limit.
        if(display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270){
            isHorizontal = true;
        }


        Target loadTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                progressView.setVisibility(View.GONE);

                imageView.setImageBitmap(bitmap);

                // A new resolution replaces the previous bitmap, so zoom is reset to 1 so the user
                // does not stay at the old scale.
                if(imageView instanceof TouchImageView){
                    ((TouchImageView) imageView).setZoom(1f);
                }

                //Resolve the request
                if(!successful.getTask().isCompleted()){
                    successful.setResult(null);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                progressView.setVisibility(View.GONE);

                imageView.setImageDrawable(errorDrawable);

                Timber.e("Picasso Bitmap loading failed.");
                if(!successful.getTask().isCompleted()){
                    // The failure completes the stage task with an error, but the chain in
                    // loadImage still goes on to the next size.
                    successful.setError(new Exception("Loading error"));
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Keep a strong reference to the target so it is not garbage collected
        imageView.setTag(loadTarget);

        if(isHorizontal){
            // Sets a square bound of 70% of one display side; for a 1920-pixel side that gives
            // 1344 by 1344, and centerInside fits the image inside it, keeping the aspect ratio.
            Picasso.with(ctxt).load(url).resize((int) (display.getWidth() * 0.7), (int) (display.getWidth() * 0.7)).centerInside().into(loadTarget);
        }else{
            Picasso.with(ctxt).load(url).resize((int) (display.getHeight() * 0.7), (int) (display.getHeight() * 0.7)).centerInside().into(loadTarget);
        }

        Timber.d("test picasso %s", url);

        return successful.getTask();
    }
}
