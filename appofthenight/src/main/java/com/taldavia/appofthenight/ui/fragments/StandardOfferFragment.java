/*
 * Shows the daily native ad from FeedSingleton once its Bolts task completes. onViewCreated caches
 * the video WebView and chains a continuation on the UI thread, and that continuation fills the
 * inflated layout through showOffer. showOffer binds the ad's text and icon, adds one clickable
 * ImageView per screenshot, and loads an embedded video when the ad has an id for one. It then
 * replaces the ad view with whatever AdViewRegistrar returns. The cached video field is shared
 * with the lifecycle methods, which pause and resume the WebView along with the fragment.
 */
package com.taldavia.appofthenight.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.taldavia.appofthenight.R;
import com.taldavia.appofthenight.network.FeedSingleton;
import com.taldavia.appofthenight.tools.FullscreenPicasso;
import com.taldavia.galleryimageview.FullscreenScreenshotActivity;
import com.taldavia.nativeo.AdViewRegistrar;
import com.taldavia.nativeo.NativeAd;
import com.taldavia.nativeo.Picture;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The home screen's offer: the daily ad's icon, title, discount, screenshots (a tap opens them full
 * screen), video, description and call to action, registered with the ad SDK.
 */
public class StandardOfferFragment extends Fragment {

    /**
     * Set in onViewCreated before any ad arrives, so onResume, onPause and pauseThePlayer can
     * reach it even when no offer is bound. It is null before the view exists, which their null
     * checks cover.
     */
    private WebView video;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.standard_offer_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        video = (WebView) view.findViewById(R.id.offer_video);
        // When no daily task exists yet, the layout stays as inflated and nothing is bound.
        if (FeedSingleton.getInstance().getDaily() == null)
            return;
        // The continuation runs when the task finishes, or immediately if it has already finished.
        // UI_THREAD_EXECUTOR puts it on the main thread, which the view calls in showOffer
        // require.
        FeedSingleton.getInstance().getDaily().continueWith(new Continuation<NativeAd<?>, Void>() {
            @Override
            public Void then(Task<NativeAd<?>> task) throws Exception {
                // A faulted task or a null ad leaves the layout unbound. isAdded() skips binding
                // when the fragment lost its host while the ad loaded, because binding uses
                // getContext() and startActivity.
                if (!task.isFaulted() && task.getResult() != null && isAdded())
                    showOffer(view, task.getResult());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showOffer(View view, NativeAd<?> ad) {
        View adView = view.findViewById(R.id.offer_ad_view);
        ImageView icon = (ImageView) view.findViewById(R.id.offer_icon);
        TextView title = (TextView) view.findViewById(R.id.offer_title);
        TextView discount = (TextView) view.findViewById(R.id.offer_discount);
        TextView description = (TextView) view.findViewById(R.id.offer_description);
        LinearLayout screenshots = (LinearLayout) view.findViewById(R.id.offer_screenshots);
        Button callToAction = (Button) view.findViewById(R.id.offer_cta);

        title.setText(ad.getTitle());
        discount.setText(ad.getDiscount());
        description.setText(ad.getDescription());
        if (ad.getIcon() != null)
            Picasso.with(getContext()).load(ad.getIcon()).placeholder(R.drawable.loading).into(icon);

        // A copy of the screenshots that every click listener captures and passes whole to the
        // gallery. A null list adds no thumbnails.
        final ArrayList<Picture> pictures = new ArrayList<>();
        if (ad.getScreenshots() != null)
            pictures.addAll(ad.getScreenshots());
        for (int i = 0; i < pictures.size(); i++) {
            // A final copy of the index for the listener, so a tap opens the gallery on that
            // picture: the third thumbnail sends POSITION 2.
            final int position = i;
            ImageView screenshot = new ImageView(getContext());
            screenshot.setAdjustViewBounds(true);
            // 16 px of right padding separates neighbouring thumbnails in the row.
            screenshot.setPadding(0, 0, 16, 0);
            // With adjustViewBounds, a MATCH_PARENT height and a WRAP_CONTENT width, each
            // thumbnail takes the row's height and a width that follows the picture's aspect
            // ratio.
            screenshots.addView(screenshot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Picasso.with(getContext()).load(pictures.get(i).getMedium()).placeholder(R.drawable.loading).into(screenshot);
            screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list travels as a parcelable ArrayList under the gallery's URLs
                    // key, and the start index travels under POSITION.
                    startActivity(new Intent(getContext(), FullscreenPicasso.class)
                            .putParcelableArrayListExtra(FullscreenScreenshotActivity.URLs, pictures)
                            .putExtra(FullscreenScreenshotActivity.POSITION, position));
                }
            });
        }

        // A null or empty id leaves the video view with the visibility the layout gave it.
        if (ad.getYoutubeId() != null && !ad.getYoutubeId().isEmpty()) {
            // The embed page's player needs JavaScript to run.
            video.getSettings().setJavaScriptEnabled(true);
            video.loadUrl("https://www.youtube.com/embed/" + ad.getYoutubeId());
            video.setVisibility(View.VISIBLE);
        }

        // The registrar may wrap the ad view (Google ads): the view it returns takes its place.
        ViewGroup parent = (ViewGroup) adView.getParent();
        parent.removeView(adView);
        // The builder links each bound view to the ad, and register(callToAction) returns the view
        // to insert. That view is appended as the parent's last child, not placed at adView's
        // former index.
        parent.addView(AdViewRegistrar.create(ad).setAdView(adView).setTitleView(title).setIconView(icon)
                .setDescriptionView(description).setScreenshotView(screenshots)
                .setCallToActionView(callToAction).register(callToAction));
    }

    /**
     * Pauses the offer's video (the drawer opened over it).
     */
    public void pauseThePlayer() {
        // Public so callers can pause the video while the fragment itself stays resumed. onPause
        // also goes through this method.
        if (video != null)
            video.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the WebView that onPause paused.
        if (video != null)
            video.onResume();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the superclass call, so playback stops together with the
        // fragment.
        pauseThePlayer();
        super.onPause();
    }
}
