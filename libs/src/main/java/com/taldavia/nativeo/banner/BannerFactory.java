/*
 * Turns a Banner into a finished Bitmap and reports each stage through Banner.Callback. create
 * hands the application context to a fresh instance, and its createInternal chains Bolts tasks.
 * First a placeholder is built in the background and handed to onPlaceholderCreated on the UI
 * thread. Then the icon and screenshot containers chosen by banner type are downloaded through one
 * shared Picasso, and a creator picked by type and screenshot orientation draws the banner in the
 * background. The result or error reaches onBannerCreated or onBannerError on the UI thread, and
 * the containers field carries the list from the download request to the drawing step, so each
 * instance serves one banner.
 */
package com.taldavia.nativeo.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

public class BannerFactory {

    /**
     * Set on the UI thread just before the download and read later by the background drawing
     * continuation, so both steps work on the same list objects that were handed to the
     * downloader.
     */
    private List<BitmapContainer> containers;

    /**
     * Static, so one instance is shared by every factory object and kept across calls once
     * createInternal has built it.
     */
    private static Picasso picasso;

    /**
     * A new instance per call keeps the containers field of separate banners apart. Passing the
     * application context keeps the static Picasso from holding the shorter-lived context a caller
     * may supply.
     */
    public static void create(@NonNull Context context, @NonNull final Banner banner, @NonNull final Banner.Callback callBack) {
        new BannerFactory().createInternal(context.getApplicationContext(), banner, callBack);
    }

    private void createInternal(@NonNull final Context context, @NonNull final Banner banner, @NonNull final Banner.Callback callBack) {

        // The first call builds the HTTP client and Picasso instance that every banner shares; no
        // bitmap is kept between banners, as the creators may recycle what they are given.
        if (picasso == null)
            picasso = new Picasso.Builder(context)
                    .downloader(new OkHttp3Downloader(new OkHttpClient()))
                    .memoryCache(Cache.NONE)
                    .build();


        // Every later step reads nativeAd. When it is null, the else branch reports the error
        // synchronously on the caller's thread and starts no task.
        if (banner.nativeAd != null) {

            // Built from the Banner alone, so onPlaceholderCreated fires before any download
            // starts.
            Task.callInBackground(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    // OutOfMemoryError is an Error, not an Exception, so it is wrapped to make the
                    // task fault rather than escape the worker thread.
                    try{
                        return new PlaceholderCreator().generate(banner);
                    }catch (OutOfMemoryError error){
                        throw new Exception(error);
                    }

                }
            }).onSuccess(new Continuation<Bitmap, Void>() {
                @Override
                public Void then(final Task<Bitmap> placeholderTask) throws Exception {
                    // Runs only if the placeholder task succeeded; onSuccess passes a fault
                    // through without calling this.
                    callBack.onPlaceholderCreated(placeholderTask.getResult());
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR).continueWithTask(new Continuation<Void, Task<Bitmap>>() {
                        @Override
                        public Task<Bitmap> then(final Task<Void> task) throws Exception {

                            // continueWithTask runs whether or not the placeholder step faulted,
                            // so a placeholder failure skips onPlaceholderCreated but the banner
                            // is still downloaded and drawn. If getBitmapToLoad throws on a
                            // missing screenshot index, Bolts turns the exception into a faulted
                            // task that ends in onBannerError.
                            containers = getBitmapToLoad(banner);

                            // This outer step runs on the UI thread, while the continuation below
                            // is sent to BACKGROUND_EXECUTOR so that scaling and drawing stay off
                            // it.
                            return new BannerDownloader(picasso)
                                    .load(containers)
                                    .continueWith(new Continuation<List<BitmapContainer>, Bitmap>() {
                                        @Override
                                        public Bitmap then(final Task<List<BitmapContainer>> downloadTask) throws Exception {

                                            // A faulted download and a null result list are both
                                            // turned into one exception, so the final step sees a
                                            // fault in either case.
                                            if (downloadTask.isFaulted() || downloadTask.getResult() == null) {
                                                throw new Exception("Fail to load bitmap");
                                            } else {

                                                try {
                                                    // Draws from the containers field, the same list
                                                    // given to load, not from downloadTask's result.
                                                    // OutOfMemoryError is wrapped as in the placeholder
                                                    // step, so a very large bitmap ends in
                                                    // onBannerError.
                                                    return generateRightBanner(banner, containers);
                                                } catch (OutOfMemoryError error) {
                                                    throw new Exception(error);
                                                }

                                            }
                                        }
                                    }, Task.BACKGROUND_EXECUTOR);
                        }
                    }, Task.UI_THREAD_EXECUTOR)
                    .continueWith(new Continuation<Bitmap, Void>() {
                        @Override
                        public Void then(final Task<Bitmap> bannerTask) throws Exception {

                            // bannerTask carries any fault from getBitmapToLoad, the download or
                            // the drawing. A cancelled task is not faulted, so it would reach
                            // onBannerCreated with a null result.
                            if (bannerTask.isFaulted()) {
                                callBack.onBannerError(bannerTask.getError());
                            } else {
                                callBack.onBannerCreated(bannerTask.getResult());
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);

        } else {
            callBack.onBannerError(new Exception("NativeAd can't be null !"));
        }

    }

    /**
     * Chooses a creator family by bannerType, and each draw method then picks the vertical or
     * horizontal creator by screenshot shape. An unrecognized type gets the icon layout, which
     * checks orientation on index 1.
     */
    private Bitmap generateRightBanner(final Banner banner, List<BitmapContainer> containers) {

        Bitmap bitmap;

        switch (banner.bannerType) {
            case BannerType.BANNER_ICON:
                bitmap = drawBannerIcon(banner, containers);
                break;
            case BannerType.BANNER_SCREENSHOTS:
                bitmap = drawBannerScreenshot(banner, containers);
                break;
            case BannerType.SQUARE_ICON:
                bitmap = drawBannerSquareIcon(banner, containers);
                break;
            case BannerType.SQUARE_TEXT_ICON:
                bitmap = drawBannerSquareTextIcon(banner, containers);
                break;
            case BannerType.SQUARE_SCREENSHOTS:
                bitmap = drawBannerSquareScreenshot(banner, containers);
                break;
            case BannerType.SQUARE_TEXT_SCREENSHOTS:
                bitmap = drawBannerSquareTextScreenshot(banner, containers);
                break;
            case BannerType.ADMOB_SCREENSHOT:
                bitmap = drawAdmobBanner(banner, containers);
                break;
            default:
                bitmap = drawBannerIcon(banner, containers);
                break;
        }

        return bitmap;

    }

    /**
     * The admob list from getBitmapToLoad holds only a screenshot, so orientation is read from
     * index 0 here instead of index 1.
     */
    private Bitmap drawAdmobBanner(Banner banner, List<BitmapContainer> containers) {

        if (isScreenshotVertical(containers.get(0))) {
            return new BannerAdmobVerticalCreator().generate(banner, containers);
        } else {
            return new BannerAdmobHorizontalCreator().generate(banner, containers);
        }
    }

    private Bitmap drawBannerIcon(@NonNull final Banner banner, List<BitmapContainer> containers) {

        if (isScreenshotVertical(containers)) {
            return new BannerIconVerticalCreator().generate(banner, containers);
        } else {
            return new BannerIconHorizontalCreator().generate(banner, containers);
        }

    }

    /**
     * With exactly one screenshot, only the icon and that screenshot were loaded, so the icon
     * layout is drawn instead of the two-screenshot one.
     */
    private Bitmap drawBannerScreenshot(@NonNull final Banner banner, List<BitmapContainer> containers) {

        if (hasOneScreenshot(banner)) {
            return drawBannerIcon(banner, containers);
        } else if (isScreenshotVertical(containers)) {
            return new BannerScreenshotsVerticalCreator().generate(banner, containers);
        } else {
            return new BannerScreenshotsHorizontalCreator().generate(banner, containers);
        }

    }

    private Bitmap drawBannerSquareIcon(@NonNull final Banner banner, List<BitmapContainer> containers) {

        if (isScreenshotVertical(containers)) {
            return new BannerSquareIconVerticalCreator().generate(banner, containers);
        } else {
            return new BannerSquareIconHorizontalCreator().generate(banner, containers);
        }

    }

    /**
     * Same one-screenshot fallback, here to the square icon layout.
     */
    private Bitmap drawBannerSquareScreenshot(@NonNull final Banner banner, List<BitmapContainer> containers) {

        if (hasOneScreenshot(banner)) {
            return drawBannerSquareIcon(banner, containers);
        } else if (isScreenshotVertical(containers)) {
            return new BannerSquareScreenshotsVerticalCreator().generate(banner, containers);
        } else {
            return new BannerSquareScreenshotsHorizontalCreator().generate(banner, containers);
        }

    }

    private Bitmap drawBannerSquareTextIcon(@NonNull final Banner banner, List<BitmapContainer> containers) {
        if (isScreenshotVertical(containers)) {
            return new BannerSquareTextIconVerticalCreator().generate(banner, containers);
        } else {
            return new BannerSquareTextIconHorizontalCreator().generate(banner, containers);
        }
    }

    /**
     * Same one-screenshot fallback, here to the square text icon layout.
     */
    private Bitmap drawBannerSquareTextScreenshot(@NonNull final Banner banner, List<BitmapContainer> containers) {

        if (hasOneScreenshot(banner)) {
            return drawBannerSquareTextIcon(banner, containers);
        } else if (isScreenshotVertical(containers)) {
            return new BannerSquareTextScreenshotsVertical().generate(banner, containers);
        } else {
            return new BannerSquareTextScreenshotsHorizontal().generate(banner, containers);
        }

    }

    /**
     * In the lists built for non-admob types, index 0 is the icon and index 1 the first
     * screenshot. A list with fewer than two entries throws IndexOutOfBoundsException.
     */
    private boolean isScreenshotVertical(@NonNull List<BitmapContainer> bitmapContainerList) {
        return isScreenshotVertical(bitmapContainerList.get(1));
    }

    /**
     * Only strictly taller than wide counts as vertical: a 720x1280 screenshot is vertical, while
     * a square 500x500 one is horizontal.
     */
    private boolean isScreenshotVertical(@NonNull BitmapContainer bitmapContainer) {
        return (bitmapContainer.bitmap.getWidth() < bitmapContainer.bitmap.getHeight());
    }

    /**
     * True only for exactly one. Zero screenshots gives false, and the caller then reaches
     * getScreenshots().get(0) and throws.
     */
    private boolean hasOneScreenshot(Banner banner) {
        return banner.nativeAd.getScreenshots().size() == 1;
    }

    /**
     * The order here must match the indexes the draw methods read: index 0 is the icon for every
     * type except 70. Every type needs at least one screenshot, and with exactly one, every type
     * but 70 loads the icon and that screenshot. getScreenshots().get throws otherwise.
     */
    private List<BitmapContainer> getBitmapToLoad(@NonNull final Banner banner) {

        // Checked before the switch so that the two-screenshot cases below never call get(1) on a
        // one-screenshot ad. Admob is left out because its list never includes the icon.
        if (banner.bannerType != BannerType.ADMOB_SCREENSHOT && hasOneScreenshot(banner))
            return Arrays.asList(new BitmapContainer(banner.nativeAd.getIcon(), 1),
                    new BitmapContainer(banner.nativeAd.getScreenshots().get(0).getMedium(), 2));

        // Container kind: 1 = icon, 2 = screenshot
        switch (banner.bannerType) {
            case BannerType.BANNER_ICON:
                return Arrays.asList(new BitmapContainer(banner.nativeAd.getIcon(), 1),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(0).getMedium(), 2));
            // By this point the ad has at least two screenshots; only the first two are loaded,
            // and any further screenshots are ignored.
            case BannerType.BANNER_SCREENSHOTS:
                return Arrays.asList(new BitmapContainer(banner.nativeAd.getIcon(), 1),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(0).getMedium(), 2),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(1).getMedium(), 2));
            case BannerType.SQUARE_ICON:
                return Arrays.asList(new BitmapContainer(banner.nativeAd.getIcon(), 1),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(0).getMedium(), 2));
            case BannerType.SQUARE_TEXT_ICON:
                return Arrays.asList(new BitmapContainer(banner.nativeAd.getIcon(), 1),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(0).getMedium(), 2),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(1).getMedium(), 2));
            case BannerType.SQUARE_SCREENSHOTS:
                return Arrays.asList(new BitmapContainer(banner.nativeAd.getIcon(), 1),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(0).getMedium(), 2),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(1).getMedium(), 2));
            case BannerType.SQUARE_TEXT_SCREENSHOTS:
                return Arrays.asList(new BitmapContainer(banner.nativeAd.getIcon(), 1),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(0).getMedium(), 2),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(1).getMedium(), 2));
            // This is the only list without an icon, which is why drawAdmobBanner reads index 0.
            case BannerType.ADMOB_SCREENSHOT:
                return Arrays.asList(new BitmapContainer(banner.nativeAd.getScreenshots().get(0).getMedium(), 2));
            // Unknown types load two screenshots, while generateRightBanner draws them with the
            // icon layout.
            default:
                return Arrays.asList(new BitmapContainer(banner.nativeAd.getIcon(), 1),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(0).getMedium(), 2),
                        new BitmapContainer(banner.nativeAd.getScreenshots().get(1).getMedium(), 2));
        }

    }
}
