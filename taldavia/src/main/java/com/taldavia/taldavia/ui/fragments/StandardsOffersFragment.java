/*
 * Shows one promoted app offer from the host activity's feed and lets the user download it or
 * share this app. onCreateView binds the views and click handlers, then calls loadOffers, which
 * stores the list and calls refreshCurrentOffer to fill name, description, price, images and a
 * countdown for the offer at selectedRow. The download button passes that offer to download, which
 * saves a click time, calls the click-count link and opens the offer's store page or custom link.
 * Each social button sends an analytics event and then runs one of the share methods. The
 * countdown timer lives in a field so a redraw or view teardown can cancel it.
 */
package com.taldavia.taldavia.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavia.taldavia.R;
import com.taldavia.taldavia.extensions.abTest.ABTestCtaWordingWrapper;
import com.taldavia.taldavia.extensions.abTest.ABTestDescriptionWrapper;
import com.taldavia.taldavia.extensions.abTest.ABTestWrapper;
import com.taldavia.taldavia.model.offers.FeedOffer;
import com.taldavia.taldavia.model.offers.StandardOffer;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.taldavia.tools.EventLogger;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.taldavia.taldavia.tools.LocaleTools;
import com.taldavia.core.tools.UITools;
import com.taldavia.taldavia.tools.URLCaller;
import com.taldavia.core.tools.ViewTools;
import com.taldavia.taldavia.ui.HomeActivity;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.Date;
import java.util.List;

public class StandardsOffersFragment extends Fragment {

    /**
     * Set only by loadOffers and may be null until then, so every click handler checks it for null
     * and size before reading from it.
     */
    List<StandardOffer> offersList;

    //Custom components
    ImageView appIconView;
    TextView appNameView;
    TextView priceView;
    TextView priceIndicatorView;
    ImageView appScreenshotView;
    Button downloadButtonView;
    LinearLayout descriptionContainer;
    LinearLayout priceValueContainer;

    // timer && Other UI components
    TextView timerName;
    TextView timerHours;
    TextView timerMinutes;
    TextView timerSeconds;
    /**
     * Kept so refreshCurrentOffer can cancel the previous countdown before starting a new one, and
     * so onDestroyView can stop it.
     */
    CountDownTimer remainingTimeCountdown;

    /**
     * Index into offersList that the download button, the analytics events and loadOffers' redraw
     * all use; it starts at the first offer.
     */
    int selectedRow = 0;

    private boolean isAbTested;

    FeedOffer.Properties properties;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from ABTestDescriptionWrapper rather than a direct inflate, and the
        // description text is later set through the same wrapper instead of through a view held
        // here.
        View v = ABTestDescriptionWrapper.getView(inflater, container, getActivity().getApplicationContext());

        isAbTested = getResources().getBoolean(R.bool.is_abtested);

        appIconView = (ImageView) v.findViewById(R.id.applogo_imageview);
        appNameView = (TextView) v.findViewById(R.id.appname_textview);
        priceView = (TextView) v.findViewById(R.id.price_textview);
        priceIndicatorView = (TextView) v.findViewById(R.id.price_indicator_style);
        priceValueContainer = (LinearLayout) v.findViewById(R.id.price_value_container);
        appScreenshotView = (ImageView)v.findViewById(R.id.screenshot_imageview);

        downloadButtonView = (Button)v.findViewById(R.id.download_current_button);


        downloadButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the bound and the element itself, because download dereferences the offer
                // right away and would fail on null.
                if (offersList != null && offersList.size() > selectedRow && offersList.get(selectedRow) != null) {
                    download(offersList.get(selectedRow));
                }
            }
        });


        //Social buttons
        descriptionContainer = (LinearLayout) v.findViewById(R.id.description_container);

        ViewGroup facebookButtonWrapper = (ViewGroup) v.findViewById(R.id.social_facebook);

        facebookButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the list and the index are checked here; the event label is the bundle name
                // of the offer at selectedRow.
                if (offersList != null && offersList.size() > selectedRow) {
                    GoogleAnalyticsTools.sendEvent("", "FacebookShare", offersList.get(selectedRow).getBundleName());
                    shareFacebook();
                }
            }
        });

        ViewGroup twitterButtonWrapper = (ViewGroup) v.findViewById(R.id.social_twitter);

        twitterButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (offersList != null && offersList.size() > selectedRow) {
                    GoogleAnalyticsTools.sendEvent("", "TwitterShare", offersList.get(selectedRow).getBundleName());
                    shareTwitter();
                }
            }
        });


        ViewGroup googleButtonWrapper = (ViewGroup) v.findViewById(R.id.social_google);

        googleButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (offersList != null && offersList.size() > selectedRow) {
                    GoogleAnalyticsTools.sendEvent("", "GoogleShare", offersList.get(selectedRow).getBundleName());
                    shareGoogle();
                }
            }
        });

        ViewGroup shareButtonWrapper = (ViewGroup) v.findViewById(R.id.social_share);

        shareButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (offersList != null && offersList.size() > selectedRow) {
                    GoogleAnalyticsTools.sendEvent("", "GeneralShare", offersList.get(selectedRow).getBundleName());
                    shareGeneral();
                }
            }
        });




        timerName = (TextView) v.findViewById(R.id.name_timer);
        timerHours = (TextView)v.findViewById(R.id.time_remaining_hours);
        timerMinutes = (TextView)v.findViewById(R.id.time_remaining_minutes);
        timerSeconds = (TextView)v.findViewById(R.id.time_remaining_seconds);

        // The host must be a HomeActivity whose feedOffer is already set. This call comes last
        // because refreshCurrentOffer writes into every view found above.
        loadOffers(((HomeActivity)getActivity()).feedOffer.getApps(), ((HomeActivity) getActivity()).feedOffer.getTracking_properties());



        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState.isEmpty()) {
            // Keeps the saved state bundle from being empty.
            outState.putBoolean("bug:fix", true);
        }
    }


    /**
     * Can be called again with a new feed; it replaces both fields and redraws the offer at the
     * current selectedRow.
     */
    public void loadOffers(List<StandardOffer> offersList, FeedOffer.Properties properties){
        this.offersList = offersList;
        this.properties = properties;
        refreshCurrentOffer(selectedRow);
    }

    /**
     * posOffer must be a valid index whenever the list is non-empty. A null or empty list leaves
     * every view and the running timer as they are.
     */
    public void refreshCurrentOffer(int posOffer) {
        StandardOffer currentOffer = null;
        if (offersList != null && offersList.size() > 0){
            currentOffer = offersList.get(posOffer);
        }

        if (currentOffer != null){
            appNameView.setText(currentOffer.getAppName());
            // Turns each two-character backslash-n sequence in the feed text into a real line
            // break before it is shown.
            ABTestDescriptionWrapper.setDescriptionText(currentOffer.getDescription().replace("\\n", "\n"), null, getActivity().getApplicationContext());

            int backgroundButtonId;
            String buttonText;

            // A discounted price of exactly 0 shows the short free-download label. Otherwise the
            // label is a minus sign followed by the discount percentage; for example, a percentage
            // of 30 gives "-30".
            if (currentOffer.getDiscountedPrice() == 0) {
                buttonText = getResources().getString(R.string.text_free_download_short);
                backgroundButtonId = R.drawable.btn_material_green;
            } else {
                buttonText = "-" + currentOffer.getDiscountPercentage();
                backgroundButtonId = R.drawable.btn_material_green;
            }

            downloadButtonView.setBackgroundDrawable(getResources().getDrawable(backgroundButtonId));

            int downloadButtonTextColor = getResources().getColor(R.color.white);
            // The corner radius is 4dp converted to pixels for this screen; at a density of 2.0
            // that is 8 pixels.
            Drawable stateListDrawable =
                    ViewTools.getStateListDrawableRoundedRectangle(
                            getResources().getColor(R.color.colorTurquoise),
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  4, getResources().getDisplayMetrics()));

            downloadButtonView.setBackgroundDrawable(stateListDrawable);

            // setBackground only exists from API 16, so older devices go through the deprecated
            // call.
            if (Build.VERSION.SDK_INT < 16) {
                // Kept for devices under API 16
                //noinspection deprecation
                downloadButtonView.setBackgroundDrawable(stateListDrawable);
            } else {
                downloadButtonView.setBackground(stateListDrawable);
            }
            downloadButtonView.setTextColor(downloadButtonTextColor);

            // Padding is set after the background, because assigning a background drawable can
            // replace the view's padding with the drawable's own.
            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.button_download_offer_horizontal_padding);
            int verticalPadding = getResources().getDimensionPixelSize(R.dimen.button_download_offer_vertical_padding);
            downloadButtonView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

            // The label passes through the CTA wording wrapper, which returns the text actually
            // shown.
            downloadButtonView.setText(ABTestCtaWordingWrapper.getText(buttonText));

            Float normalPrice = currentOffer.getNormalPrice();

            // A normal price of 0 hides the price row and clears its text. Any other value shows
            // it only while the offer is still running.
            if (normalPrice != 0f) {

                // Both times are in the same unit as the countdown below, which treats them as
                // seconds.
                if(currentOffer.getCurrentTime() < currentOffer.getEndingTime()) {
                    // Price is only available during sales and if the offer is not outdated.
                    priceView.setVisibility(View.VISIBLE);
                    priceIndicatorView.setVisibility(View.VISIBLE);
                    priceValueContainer.setVisibility(View.VISIBLE);

                    priceIndicatorView.setText(R.string.price_indicator_display);
                    priceIndicatorView.setTextColor(getResources().getColor(R.color.light_orange));

                    // The normal price is formatted with the price_display string pattern.
                    priceView.setText(String.format(getResources().getString(R.string.price_display), normalPrice));
                    priceValueContainer.setBackgroundResource(R.drawable.shadow_orange);
                    priceView.setTextColor(getResources().getColor(R.color.white));
                    priceView.setTypeface(null, Typeface.BOLD);
                }

            } else {
                priceView.setText("");
                priceView.setVisibility(View.GONE);
                priceIndicatorView.setVisibility(View.GONE);
                priceValueContainer.setVisibility(View.GONE);
            }

            UITools.loadStdGlideImage(getActivity(), currentOffer.getAppIcon(), appIconView);
            // Loading of the screeshots
            if (currentOffer.getAppImage().size() != 0) {
                UITools.loadStdGlideImage(getActivity(), currentOffer.getAppImage().get(0), appScreenshotView);
            }



            timerName.setText(getString(R.string.text_time_remaining).toUpperCase());

            // Without this, the old timer would keep ticking and overwrite the new offer's digits
            // once per second.
            if (remainingTimeCountdown != null) {
                remainingTimeCountdown.cancel();
            }

            // The feed times are seconds, so their difference is scaled to milliseconds; an ending
            // time of 1000 and a current time of 940 give 60000 ms. An offer that has already
            // ended gives zero or less, and the timer then goes straight to onFinish.
            long millisInFuture = (currentOffer.getEndingTime() - currentOffer.getCurrentTime()) * 1000L;

            remainingTimeCountdown =  new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole days are dropped, so only hours within the current day show. For
                    // 90061000 ms (1 day, 1 h, 1 min, 1 s) the three fields come out as 1, 1 and
                    // 1.
                    long remainingHours = (millisUntilFinished % (86400 * 1000L)) / (3600 * 1000L); // The module operator is here for the remaining hours in the day
                    long remainingMinutes = (millisUntilFinished % (3600 * 1000L)) / (60 * 1000L);
                    long remainingSeconds = (millisUntilFinished % (60 * 1000L)) / 1000L;
                    String hoursString = "" + remainingHours;
                    String minutesString = "" + remainingMinutes;
                    String secondsString = "" + remainingSeconds;

                    // Each field is padded to two digits, so 5 shows as "05".
                    if (remainingHours < 10) {
                        hoursString = "0" + hoursString;
                    }
                    if (remainingMinutes < 10) {
                        minutesString = "0" + minutesString;
                    }
                    if (remainingSeconds < 10) {
                        secondsString = "0" + secondsString;
                    }

                    timerHours.setText(hoursString);
                    timerMinutes.setText(minutesString);
                    timerSeconds.setText(secondsString);
                }

                @Override
                public void onFinish() {
                    // Resets all three fields to zero once the countdown ends, so no stale value
                    // from the last tick stays on screen.
                    timerHours.setText("00");
                    timerMinutes.setText("00");
                    timerSeconds.setText("00");
                }
            }.start();

        }

    }


    // The first is the preview
    void shareFacebook() {
        StandardOffer currentSelectedOffer = offersList.get(0);

        if (currentSelectedOffer != null) {
            // The link points to the Play Store page of this app's own package, not to the offered
            // app; the offer only supplies its name to the message.
            String apkUrl = AndroidTools.getPlayStoreURL(getActivity().getPackageName(), false);
            String shareText = getResources().getString(R.string.share_message, currentSelectedOffer.getAppName(), apkUrl);

            // Facebook gets a redirect URL carrying the user's country code as the lang parameter,
            // with the message as its description.
            String urlToShare = getString(R.string.facebook_redirect) + "?lang=" + LocaleTools.getTaldaviaCountryCode(getActivity());

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(urlToShare))
                    .setContentDescription(shareText)
                    .build();

            ShareDialog.show(this, linkContent);
        }
    }

    void shareTwitter() {
        StandardOffer currentSelectedOffer = offersList.get(0);

        if (currentSelectedOffer != null) {
            String apkUrl = AndroidTools.getPlayStoreURL(getActivity().getPackageName(), false);
            // Twitter uses its own message resource, built from the same two arguments as the
            // other share methods.
            String shareText = getResources().getString(R.string.share_twitter_message, currentSelectedOffer.getAppName(), apkUrl);

            TweetComposer.Builder builder = new TweetComposer.Builder(getActivity())
                    .text(shareText);

            builder.show();
        }
    }
    void shareGoogle() {
        StandardOffer currentSelectedOffer = offersList.get(0);

        if (currentSelectedOffer != null) {
            String apkUrl = AndroidTools.getPlayStoreURL(getActivity().getPackageName(), false);
            String shareText = getResources().getString(R.string.share_message, currentSelectedOffer.getAppName(), apkUrl);

            // Builds a Google+ share intent with the same message and the store URL as the linked
            // content, then starts it with request code 0.
            Intent shareIntent = new PlusShare.Builder(getActivity())
                    .setType("text/plain")
                    .setText(shareText)
                    .setContentUrl(Uri.parse(apkUrl))
                    .getIntent();

            startActivityForResult(shareIntent, 0);
        }
    }

    void shareGeneral() {
        StandardOffer currentSelectedOffer = offersList.get(0);

        if (currentSelectedOffer != null) {
            // Sends the message as plain text through the system chooser, so the user picks any
            // app that accepts ACTION_SEND.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String apkUrl = AndroidTools.getPlayStoreURL(getActivity().getPackageName(), false);
            String shareBody = getResources().getString(R.string.share_message, currentSelectedOffer.getAppName(), apkUrl);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.text_share_appoftheday)));
        }
    }

    protected void download(StandardOffer offer) {
        // Stamps the click time in milliseconds on the offer before it is stored.
        offer.setClicked((new Date()).getTime());

        // Upserts by bundle name: an existing stored offer takes this offer's content, so the
        // table never holds two rows for the same package.
        StandardOffer dbOffer = StandardOffer.findByPackageName(offer.getBundleName());

        if (dbOffer != null) {
            dbOffer.copyContent(offer);
            dbOffer.save();
        } else {
            offer.save();
        }

        // The event records whether the offer was in its promotion state at the moment of the
        // click.
        EventLogger.logClickOnDownloadButton(getActivity().getApplicationContext(), offer.getBundleName(), offer.getPromotionState() == StandardOffer.IS_PROMOTION);
        ABTestWrapper.sendTaplyticsEvent(EventLogger.EVENT_NAME_CLICK_DOWNLOAD_BUTTON);

        // Both branches call the click-count link first. A custom-link offer then opens its own
        // redirect link, and any other offer opens its store page built from the bundle name.
        if (offer.isCustomLink()) {
            callClickService(getActivity(), offer.getClickcountLink());
            redirectToDownload(offer.getRedirectLink());
        } else {
            callClickService(getActivity(), offer.getClickcountLink());
            String marketUrl = AndroidTools.getPlayStoreURL(offer.getBundleName(), true);

            Log.d("MarketURL", marketUrl);

            redirectToDownload(marketUrl);
        }
    }

    /**
     * Launch the onClick intent redirecting to a given url
     * @param url : The url where the button must redirected the user
     */
    protected void redirectToDownload(String url) {
        UITools.launchUrl(getActivity(), url);
    }

    /**
     * Call the clicktrack service (clickcount_link) before redirecting the user to the downloadlink
     * @param c : The context
     * @param url : The URL to reach
     */
    protected void callClickService(Context c, String url)
    {
        URLCaller.callGet(c, url, 0);
    }




    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks once the view is gone, so they no longer write into views that have been
        // torn down.
        if (remainingTimeCountdown != null) {
            remainingTimeCountdown.cancel();
        }
    }


}
