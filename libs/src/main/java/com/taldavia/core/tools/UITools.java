/*
 * Static helpers for Android UI work: pinning and releasing screen orientation, converting dp to
 * pixels, showing and dismissing a non-cancelable loading dialog, opening a URL, resizing bitmaps,
 * drawing a blurred halo behind a bitmap, detaching background drawables across a view tree, and
 * loading images with Glide. The methods share no state. showLoadingDialogFragment returns the
 * fragment that dismissDialogFragment later closes. lockScreenRotation is undone by
 * unlockScreenRotation.
 */
package com.taldavia.core.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.taldavia.core.R;

public class UITools {

    /**
     * Fixes the requested orientation to whichever of portrait or landscape the current
     * configuration reports; any other orientation value leaves the request as it was.
     */
    public static void lockScreenRotation(@NonNull Activity act) {
        switch (act.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    public static void unlockScreenRotation(@NonNull Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Adding 0.5 before the cast rounds to nearest: 10 dp at density 1.5 gives 15.5, truncated to
     * 15; 3 dp at 1.5 gives 4.5 + 0.5 = 5.0, so 5.
     */
    public static int dpToPx(@NonNull Context ctxt, int dpSize) {
        final float scale = ctxt.getResources().getDisplayMetrics().density;
        return (int) (dpSize * scale + 0.5f);
    }

    /**
     * A null or empty message leaves the fragment's field unset, so onCreateDialog falls back to
     * the default loading text; the fragment is added under the tag "dialog".
     */
    public static DialogFragment showLoadingDialogFragment(@NonNull FragmentManager fm, String message) {
        LoadingDialogFragment loading = new LoadingDialogFragment();
        if(message != null && !message.equals(""))
            loading.setMessage(message);
        loading.show(fm, "dialog");
        return loading;
    }

    /**
     * dismissAllowingStateLoss does not throw when the host's state has already been saved, unlike
     * dismiss; a null argument is ignored.
     */
    public static void dismissDialogFragment(DialogFragment loadingDialog) {
        if(loadingDialog != null)
            loadingDialog.dismissAllowingStateLoss();
    }

    public static class LoadingDialogFragment extends DialogFragment {

        String message;

        @SuppressLint("InflateParams")
        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.dialog_loading_title);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            // The default text is written back into the field, so a re-created dialog reuses it.
            if(message == null || message.equals(""))
                message = getString(R.string.dialog_loading_message);
            dialog.setMessage(message);
            return dialog;
        }

        public void setMessage(String customMessage) {
            this.message = customMessage;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the call work from a non-activity context, such as an
     * application context.
     */
    public static void launchUrl(@NonNull Context ctxt, @NonNull String url) {
        Intent intent = new Intent("android.intent.action.VIEW").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        ctxt.startActivity(intent);
    }

    /**
     * Same rounding as dpToPx; createShadowBitmap uses this one for its blur radius.
     */
    public static int getPixelsFromDp(@NonNull Context ctxt, int valueInDp) {
        final float scale = ctxt.getResources().getDisplayMetrics().density;
        return (int) (valueInDp * scale + 0.5f);
    }

    /**
     * Height is set to maxHeight even when it is larger than the original, so small images are
     * enlarged; width keeps the aspect ratio by integer division: a 400x300 image with maxHeight
     * 150 becomes 200x150.
     */
    public static Bitmap scaleBitmap(@NonNull Bitmap realImage, int maxHeight) {
        int scaleHeight = maxHeight;
        int scaleWidth = realImage.getWidth() * scaleHeight / realImage.getHeight();

        return Bitmap.createScaledBitmap(realImage, scaleWidth, scaleHeight, true);
    }

    @SuppressLint("NewApi")
    public static Bitmap createShadowBitmap(@NonNull Context ctxt, @NonNull Bitmap originalBitmap, int dp, @ColorInt int color) {
        // OUTER blur draws only outside the shape's edge, so the halo surrounds the rectangle
        // rather than covering it.
        BlurMaskFilter blurFilter = new BlurMaskFilter(getPixelsFromDp(ctxt, dp), BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurFilter);

        Rect rect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

        Bitmap shadowImage = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(shadowImage);

        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(rect, paint);

        int[] offsetXY = new int[2];

        // With a blur paint, extractAlpha returns a larger alpha-only bitmap and writes into
        // offsetXY where its origin lies relative to the source, usually negative values.
        Bitmap alphaImage = shadowImage.extractAlpha(shadowPaint, offsetXY);
        Bitmap argbImage = alphaImage.copy(Bitmap.Config.ARGB_8888, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ! argbImage.isPremultiplied()) {
            argbImage.setPremultiplied(true);
        }

        Canvas shadowCanvas = new Canvas(argbImage);
        // Drawing at minus the offset puts the original back where it sat before the blur padded
        // the bitmap: with an offset of (-8,-8) it lands at (8,8).
        shadowCanvas.drawBitmap(originalBitmap, -offsetXY[0], -offsetXY[1], null);

        // The intermediate bitmaps are recycled to free their pixel memory at once; only argbImage
        // leaves the method.
        shadowImage.recycle();
        alphaImage.recycle();

        return argbImage;
    }

    /**
     * Depth first, clears each background drawable's callback so it no longer points at its view,
     * then empties each group after its children are done. The view must be non-null.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Loads an image URL into the view with Glide's standard options: centre-cropped, cached on
     * disk, faded in.
     */
    public static void loadStdGlideImage(@NonNull Context ctxt, String url, @NonNull ImageView imageView) {
        Glide.with(ctxt).load(url).centerCrop().crossFade().into(imageView);
    }
}
