/*
 * Shows one full-screen message chosen by the EXTRA_MESSAGE_TYPE string: a reconnect screen with a
 * retry button, a rating prompt, a country chooser, a +1 prompt, or one of two offer-sharing
 * prompts. onCreate binds the views, reads the type and an optional Offer extra, and calls one
 * display method. That method shows, hides and labels the same set of bound views and attaches
 * click listeners; the rating prompt and the country chooser share initListener, which switches on
 * the type again. A path ends by going home through close, by restarting at the splash screen
 * through reboot, or by finishing with a result for the caller. Results of started activities come
 * back through onActivityResult, where request code 1 is told apart from the Facebook
 * CallbackManager.
 */
package com.taldavia.appofthenight.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taldavia.appofthenight.R;
import com.taldavia.appofthenight.customview.Loading;
import com.taldavia.appofthenight.network.FeedSingleton;
import com.taldavia.core.preferences.AppraterPreferences;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.DeeplinkRooter;
import com.taldavia.core.tools.LocaleTools;
import com.taldavia.intervention.tools.EmailTools;
import com.taldavia.nativeo.Offer;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusOneButton;

import java.util.Locale;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MessageActivity extends AppCompatActivity implements ExtraIntentParameter
{
    @Bind(R.id.image)
    ImageView image;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.description)
    TextView description;
    @Bind(R.id.first_button)
    Button first_button;
    @Bind(R.id.facebook_button)
    Button facebook_button;
    @Bind(R.id.second_button)
    Button second_button;
    @Bind(R.id.third_button)
    TextView third_button;
    @Bind(R.id.googleplusplus)
    FrameLayout googleplusplus;
    @Bind(R.id.loading)
    Loading loading;
    @Bind(R.id.plus_one_button)
    PlusOneButton plus;

    /**
     * Set once in onCreate from the launch intent, then read by every click listener and by
     * onBackPressed.
     */
    private String message_type;
    public static final String EXTRA_MESSAGE_TYPE = "extra_message_type";

    /**
     * These are the values accepted in EXTRA_MESSAGE_TYPE. onCreate sends any other value straight
     * to close.
     */
    public final static String RECONNECT = "reconnect";
    public final static String RATING = "rating";
    public final static String COUNTRY_CHOOSER = "country_chooser";
    public final static String GOOGLE_PLUS = "google_plus";
    public final static String SHARING_TO_FRIEND = "sharing_to_friend";
    public final static String SHARING_FROM_FRIEND = "sharing_from_friend";


    AppraterPreferences appraterPreferences;
    GeneralPreferences generalPreferences;

    /**
     * Both are set only on the COUNTRY_CHOOSER path: ipLocale from the EXTRA_ISO_CODE extra and
     * currentLocale from LocaleTools.getDefaultLocale. They stay null on every other screen.
     */
    protected Locale currentLocale;
    protected Locale ipLocale;

    /**
     * Count of reconnect screens shown in this process, kept across instances.
     */
    private static int errorCounter = 0;

    private Intent launchIntent;

    private Offer offer;
    public static final String EXTRA_OLD_OFFER = "old_offer";
    public static final String EXTRA_ISO_CODE = "extra_iso_code";
    public static final String EXTRA_STACK_TRACE = "stack_trace";
    public static final String EXTRA_FEEDOFFER="feed_offer";

    /**
     * The sharing-to-friend screen sends this code whether the user shares, cancels, hits a
     * share-dialog error or declines. It marks that the prompt ended, not that a share happened.
     */
    public static final int CODE_SHARING_FROM_FRIEND_RESULT_SUCCESS=1;
    /**
     * Created with the instance, so the share dialog can register on it and onActivityResult can
     * pass results to it.
     */
    private CallbackManager callBackManager=CallbackManager.Factory.create();
    /**
     * These flags are static and last for the whole process. In this class, only dismissSharing
     * clears them, and it is also the only place that reads isFromFriend.
     */
    static boolean isFromFriend = false;
    public static boolean isShownNow = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity_screen);
        ButterKnife.bind(this);
        generalPreferences = new GeneralPreferences(this);
        appraterPreferences = new AppraterPreferences(this);
        launchIntent = getIntent();
        message_type = launchIntent.getStringExtra(EXTRA_MESSAGE_TYPE);
        offer = launchIntent.getParcelableExtra(EXTRA_FEEDOFFER);

        // EXTRA_MESSAGE_TYPE must be present, because switching on a null String throws
        // NullPointerException. The display method chosen here runs before any deep link below is
        // routed.
        switch (message_type){
            case RECONNECT :
                displayReconnect();
                break;
            case GOOGLE_PLUS:
                displayGooglePlus();
                break;
            case COUNTRY_CHOOSER:
                String isoCode = launchIntent.getExtras().getString(EXTRA_ISO_CODE);
                // A missing or empty ISO code falls back to "CA" before the locale lookup.
                if(isoCode == null || isoCode.isEmpty())
                    isoCode = "CA";
                ipLocale = LocaleTools.getTaldaviaLocaleFromCountry(isoCode);
                currentLocale = LocaleTools.getDefaultLocale(getApplicationContext());
                displayCountryChooser();
                break;
            case RATING:
                // Once the rating flag is set, a later RATING launch goes straight home without
                // showing anything.
                if(appraterPreferences.isRatingNeverShowAgain()){
                    close();
                }else
                    displayRating();
                break;
            case SHARING_FROM_FRIEND :
                displaySharingFromFriend();
                break;
            case SHARING_TO_FRIEND:
                displaySharingToFriend();
                break;
            default:
                close();
                break;
        }

        // Routing starts when the intent has a data URI or any value under extra_action_deeplink.
        // processDeeplink then reads that extra as a String.
        if(getIntent().getData() != null || getIntent().getSerializableExtra("extra_action_deeplink")!=null){
            Uri uri = getIntent().getData();
            processDeeplink(uri);
        }
    }
    private void processDeeplink(Uri deepLinkData) {
        String deepLink = deepLinkData != null ? deepLinkData.toString() : null;

        // When the string extra is present, it replaces the URI, so the extra is routed even if
        // the intent also has data.
        if(getIntent().getStringExtra("extra_action_deeplink")!=null)
            deepLink = getIntent().getStringExtra("extra_action_deeplink");

        DeeplinkRooter.route(deepLink, this, new DeeplinkRooter.CallbackDeeplink() {
            @Override
            public void launchAction(Map<String, String> extra) {
                // The callback only shows the DEEPLINK_BASE entry of the routed map as a short
                // toast.
                Toast.makeText(getApplicationContext(), "deeplink : "+extra.get("DEEPLINK_BASE").toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void displaySharingToFriend() {
        // With no offer there is nothing to share, so the reconnect screen is shown instead, and
        // it also counts toward errorCounter.
        if(offer==null){
            displayReconnect();
        }else{
            image.setVisibility(View.VISIBLE);
            googleplusplus.setVisibility(View.GONE);
            second_button.setVisibility(View.GONE);
            third_button.setVisibility(View.VISIBLE);
            first_button.setVisibility(View.GONE);
            facebook_button.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.share_to_friend_title));
            description.setText(getString(R.string.share_to_friend,offer.appName));
            facebook_button.setText(getString(R.string.share_to_friend_button_yes));
            third_button.setText(getString(R.string.dialog_rate_no));
            facebook_button.setTextColor(getResources().getColor(R.color.com_facebook_blue));

            image.setImageResource(R.drawable.plus1_illustration);
            facebook_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareFacebook(offer);
                }
            });
            // Declining sends the same result code as sharing. Unlike dismissSharing(true), it
            // leaves the stored offer in place.
            third_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(CODE_SHARING_FROM_FRIEND_RESULT_SUCCESS);

                    finish();
                }
            });

        }

    }
    /**
     * Clears both static flags, removes the stored offer only when hasClicked is true, then
     * finishes. The unbraced if governs only that single removal call.
     */
    public void dismissSharing(boolean hasClicked) {
        boolean loadNext = MessageActivity.isFromFriend;
        if(loadNext && offer!=null){
        }
        isFromFriend = false;
        isShownNow = false;
        if(hasClicked)

        new  GeneralPreferences(this).removeLastDlStandartOffer();
        finish();
    }
    private void shareFacebook(Offer offer) {
        if(offer!=null){
            // The Play Store URL goes into the message text. The shared link is built from the
            // country code, the offer's promoId and the package id.
            final String linkToFacebook = AndroidTools.getPlayStoreURL(getPackageName(), false);
            final String linkToBeShared = String.format("http://sharing.example/fb/%s/%s?app=%s", LocaleTools.getTaldaviaCountryCode(this), offer.promoId, AndroidTools.getPackageId(this));
            final String shareMessage = getResources().getString(R.string.share_message, getResources().getString(R.string.app_name), offer.appName, linkToFacebook);
            final  ShareLinkContent content=new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(linkToBeShared))
                   .setContentDescription(shareMessage)
                    .build();
            final ShareDialog shareDialog=new ShareDialog(this);
            // These callbacks fire only after onActivityResult passes the dialog's result to
            // callBackManager. Each outcome sets the same code and finishes.
            shareDialog.registerCallback(callBackManager,new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    setResult(CODE_SHARING_FROM_FRIEND_RESULT_SUCCESS);
                    finish();

                }

                @Override
                public void onCancel() {
                    setResult(CODE_SHARING_FROM_FRIEND_RESULT_SUCCESS);
                    finish();
                }

                @Override
                public void onError(FacebookException e) {
                    setResult(CODE_SHARING_FROM_FRIEND_RESULT_SUCCESS);
                    finish();
                }
            });
            shareDialog.show(content);

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void displaySharingFromFriend() {
        getIntent();



        // With no offer the screen finishes at once without setting a result, so the caller
        // receives RESULT_CANCELED.
        if(offer==null){
            finish();
        }else{
            image.setVisibility(View.GONE);
            googleplusplus.setVisibility(View.GONE);

            first_button.setVisibility(View.VISIBLE);
            second_button.setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the third button's space in the layout.
            third_button.setVisibility(View.INVISIBLE);
            facebook_button.setVisibility(View.GONE);

            title.setText(getString(R.string.share_from_friend_title));
            description.setText(getString(R.string.share_from_friend,offer.appName));

            first_button.setText(getString(R.string.dialog_ok));
            second_button.setText(getResources().getString(R.string.share_button_no));

            second_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismissSharing(true) also removes the stored offer.
                    setResult(RESULT_CANCELED);
                    dismissSharing(true);

                }
            });
            first_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepting clears the offer and returns RESULT_OK with the launch intent
                    // itself as data, so the caller gets back the extras it sent.
                    offer=null;
                    Intent intent=getIntent();
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }

    }

    /**
     * Used both for the RECONNECT type and for the sharing-to-friend screen when it has no offer.
     */
    private void displayReconnect() {
        title.setText(getString(R.string.connection_lost));
        description.setText(getString(R.string.text_no_connection));
        image.setImageResource(R.drawable.reconnect_illustration);

        // The support-email link appears only once this method has already run at least twice in
        // this process. The counter is incremented at the end of the method.
        if(errorCounter > 1){
            LinearLayout sendEmail = (LinearLayout)findViewById(R.id.send_email_support);
            // The intent may have no extras or no EXTRA_STACK_TRACE key; in that case an empty
            // string is sent as the error text.
            final String error = getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_STACK_TRACE) ? getIntent().getExtras().getString(EXTRA_STACK_TRACE) : "";
            sendEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The daily feed result is attached only when the singleton, its daily feed
                    // and that result are all non-null. Otherwise null is passed.
                    if(FeedSingleton.getInstance() != null && FeedSingleton.getInstance().getDaily() != null && FeedSingleton.getInstance().getDaily().getResult() != null)
                        EmailTools.sendEmailSupport(MessageActivity.this, error, "SPLASH_SCREEN_ERROR", FeedSingleton.getInstance().getDaily().getResult());
                    else
                        EmailTools.sendEmailSupport(MessageActivity.this, error, "SPLASH_SCREEN_ERROR", null);

                }
            });
            sendEmail.setVisibility(View.VISIBLE);
        }

        googleplusplus.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        second_button.setVisibility(View.GONE);
        third_button.setVisibility(View.INVISIBLE);
        first_button.setVisibility(View.VISIBLE);
        facebook_button.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // The cast needs the first button's parent to be a RelativeLayout. Setting the params back
        // is what makes the new bottom alignment take effect.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) first_button.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        first_button.setLayoutParams(params);
        final Context context = this;
        first_button.setText(getString(R.string.retry));
        first_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry restarts the app flow from the splash screen instead of reloading this
                // screen.
                reboot(context);
            }
        });
        errorCounter++;
    }

    private void displayCountryChooser() {

        title.setText(getString(R.string.country_picker_choose));
        description.setText(getString(R.string.country_picker_confirm));
        image.setImageResource(R.drawable.geoip_illustration);

        third_button.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);
        googleplusplus.setVisibility(View.GONE);
        facebook_button.setVisibility(View.GONE);


        // The first button names the EXTRA_ISO_CODE country and the second button names the
        // current locale's country. Codes LT, PE and TW show region labels from resources; any
        // other code shows the country's name in the default locale.
        switch (ipLocale.getCountry()){
            case "LT":
                first_button.setText(getString(R.string.europe));
                break;
            case "PE":
                first_button.setText(getString(R.string.latin_america));
                break;
            case "TW":
                first_button.setText(getString(R.string.asia));
                break;
            default:
                first_button.setText(ipLocale.getDisplayCountry());
        }


        switch (currentLocale.getCountry()) {
            case "LT":
                second_button.setText(getString(R.string.europe));
                break;
            case "PE":
                second_button.setText(getString(R.string.latin_america));
                break;
            case "TW":
                second_button.setText(getString(R.string.asia));
                break;
            default:
                second_button.setText(currentLocale.getDisplayCountry());
        }

        // The Other button opens the full country list dialog through initListener instead of
        // picking a locale here.
        third_button.setText(getString(R.string.other).toUpperCase());

        GoogleAnalyticsTools.sendScreenViewEvent("CountryPickerActivity");
        // This call must come after ipLocale and currentLocale are set, because its first two
        // listeners read them.
        initListener();
    }

    private void displayRating() {
        title.setText(getString(R.string.dialog_rate_title));
        description.setText(AndroidTools.getTextWithAppname(this, R.string.dialog_rate_text));
        image.setImageResource(R.drawable.rating_illustration);

        googleplusplus.setVisibility(View.GONE);
        facebook_button.setVisibility(View.GONE);

        third_button.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);


        // Rate opens the store, later goes home and leaves the prompt enabled, and no turns the
        // prompt off. The handling is in initListener.
        first_button.setText(getString(R.string.dialog_rate_ok));
        second_button.setText(getString(R.string.dialog_rate_later));
        third_button.setText(getString(R.string.dialog_rate_no));

        initListener();
    }

    private void displayGooglePlus() {
        title.setText(getString(R.string.google_plus_title));
        description.setText(getString(R.string.google_plus_message));
        image.setImageResource(R.drawable.plus1_illustration);

        image.setVisibility(View.VISIBLE);
        first_button.setVisibility(View.GONE);
        second_button.setVisibility(View.GONE);
        facebook_button.setVisibility(View.GONE);
        third_button.setVisibility(View.VISIBLE);
        third_button.setText(getString(R.string.dialog_rate_no));
        googleplusplus.setVisibility(View.VISIBLE);

        // Request code 1 sends the +1 flow's result back to onActivityResult, which then goes
        // home.
        plus.initialize(AndroidTools.getPlayStoreURL(getPackageName(), false), 1);
        // Clicks on the surrounding frame are passed on to the +1 button.
        googleplusplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plus.plusOneClick();
            }
        });
        third_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

    }

    /**
     * Attaches one listener per button, each switching on message_type. A type without a case
     * makes that button do nothing. Each country pick saves the country, marks the switcher as
     * shown, changes the locale, flags a GCM update, and then reboots so the app restarts in the
     * new locale.
     */
    private void initListener(){
        final MessageActivity activity = this;

        first_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (message_type){
                    case COUNTRY_CHOOSER:
                        generalPreferences.setCountry(ipLocale.getCountry());
                        generalPreferences.setCountryGeoIpSwitcherAlreadyShown();

                        LocaleTools.changeLocale(activity, LocaleTools.getTaldaviaLocaleFromCountry(ipLocale.getCountry()));
                        generalPreferences.setGcmShouldUpdate(true);
                        reboot(activity);
                        break;
                    case RATING:
                        appraterPreferences.setRatingNeverShowAgain();
                        // The flag is set before leaving, so a later RATING launch closes at once.
                        // Request code 1 routes the return through onActivityResult to close.
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(AndroidTools.getPlayStoreURL(getPackageName(), true))), 1);
                        break;
                }
            }
        });
        second_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (message_type){
                    case COUNTRY_CHOOSER:
                        generalPreferences.setCountry(currentLocale.getCountry());
                        generalPreferences.setCountryGeoIpSwitcherAlreadyShown();

                        LocaleTools.changeLocale(activity, LocaleTools.getTaldaviaLocaleFromCountry(currentLocale.getCountry()));
                        generalPreferences.setGcmShouldUpdate(true);
                        reboot(activity);
                        break;
                    case RATING:
                        // Later closes without setting the flag, so the rating prompt can show
                        // again.
                        close();
                        break;
                    case SHARING_TO_FRIEND :
                        dismissSharing(true);
                        break;
                }
            }
        });
        third_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (message_type){
                    case COUNTRY_CHOOSER:
                        String[] countryValue = getResources().getStringArray(R.array.countries_value);

                        GoogleAnalyticsTools.sendScreenViewEvent("CountryPickerDialog");

                        // The pick from the full list is handled in Dialogs.countrySelector, not
                        // in this class.
                        Dialogs.countrySelector(activity,countryValue , true);
                        break;
                    case RATING:
                        appraterPreferences.setRatingNeverShowAgain();
                        close();
                        break;
                    case SHARING_TO_FRIEND :
                        dismissSharing(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does nothing on the country chooser. The reconnect, rating and both sharing screens
        // finish normally, and any other type (the +1 screen) goes home through close.
        if(!message_type.equals(COUNTRY_CHOOSER)){
            if(message_type.equals(RECONNECT))
                super.onBackPressed();
            else if(message_type.equals(RATING))
                super.onBackPressed();
            else if(message_type.equals(SHARING_FROM_FRIEND))
                super.onBackPressed();
            else if(message_type.equals(SHARING_TO_FRIEND))
                super.onBackPressed();
            else
                close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(resultCode);
        // Request code 1 (store rating or +1) goes home. The share dialog's result goes to its
        // callback; any other code dismisses sharing as clicked, which also removes the stored offer.
        if(requestCode == 1){
            close();
        }else if(!callBackManager.onActivityResult(requestCode, resultCode, data)){
            dismissSharing(true);
        }
    }

    /**
     * Launch the HomeActivity.
     */
    private void close(){
        // Copies every extra of the launch intent to HomeActivity, then finishes so this screen
        // leaves the back stack.
        Intent i = new Intent(this, HomeActivity.class);
        i.putExtras(launchIntent);
        startActivity(i);
        finish();
    }

    /**
     * Restart from the SplashScreenActivity.
     */
    public void reboot(Context mContext){
        // The "from reconnect" extra is set on every reboot, including the restarts after a
        // country pick.
        Intent i = new Intent(mContext, SplashScreenActivity.class);
        i.putExtra("from reconnect", true);
        startActivity(i);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views inflated in
        // onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


}
