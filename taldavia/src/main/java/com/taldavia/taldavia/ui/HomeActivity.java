/*
 * Hosts the main offers screen and coordinates its overlays, badges and tracking. onCreate needs a
 * feed offer from the launching intent or saved state, or it hands control back to
 * SplashScreenActivity; the gift and message lists come from the same sources or from asynchronous
 * network fetches whose callbacks run the same notification handlers. Each opening updates
 * counters kept in preference stores, and those counters gate the tutorial, country tip, uninstall
 * reminder, rating dialog, gift menu and notifications. The floating action button is shared: the
 * first notification to claim it in this activity instance keeps it. A restart after the refresh
 * threshold re-enters the splash screen to reload the feed.
 */
package com.taldavia.taldavia.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.adjust.sdk.Adjust;
import com.taldavia.taldavia.AppController;
import com.taldavia.taldavia.Constants;
import com.taldavia.taldavia.R;
import com.taldavia.taldavia.model.gifts.Gift;
import com.taldavia.taldavia.model.messages.Message;
import com.taldavia.taldavia.model.offers.FeedOffer;
import com.taldavia.taldavia.network.NetworkController;
import com.taldavia.taldavia.preferences.AppraterPreferences;
import com.taldavia.taldavia.preferences.DownloadedAppsPreferences;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.taldavia.preferences.GiftsPreferences;
import com.taldavia.taldavia.preferences.MessagesPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.DateTools;
import com.taldavia.taldavia.tools.EventLogger;
import com.taldavia.taldavia.tools.ExceptionsTools;
import com.taldavia.taldavia.tools.GCMTools;
import com.taldavia.taldavia.tools.GiftManager;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.taldavia.core.tools.MiscTools;
import com.taldavia.taldavia.tools.NetworkTools;
import com.taldavia.core.tools.TimerTools;
import com.taldavia.core.tools.UITools;
import com.taldavia.taldavia.ui.fragments.GiftProcedureV2Fragment;
import com.taldavia.taldavia.ui.fragments.GiftsListFragment;
import com.taldavia.taldavia.ui.fragments.PollFragment;
import com.taldavia.taldavia.ui.fragments.StandardsOffersFragment;
import com.taldavia.taldavia.ui.fragments.dialogs.AgreementDialogFragment;
import com.taldavia.taldavia.ui.fragments.dialogs.CountryPickerDialogFragment;
import com.taldavia.taldavia.ui.fragments.dialogs.InfosDialogFragment;
import com.taldavia.taldavia.ui.fragments.dialogs.MessagesCenterDialog;
import com.taldavia.taldavia.ui.fragments.dialogs.PiggyDialogFragment;
import com.taldavia.taldavia.ui.fragments.dialogs.RatingDialogFragment;
import com.taldavia.taldavia.ui.fragments.dialogs.UninstallDialogFragment;
import com.taldavia.taldavia.ui.widgets.listeners.SwipeDismissTouchListener;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lifecycle wiring: onCreate loads data and runs the opening logic once, onRestart and onStart
 * together decide whether to reload through the splash screen, and onResume and onPause forward
 * session events to the tracking SDKs.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Assigned by initMatSDK during onCreate; onResume dereferences it, so onCreate must have
     * completed that step before the activity resumes.
     */
    public MobileAppTracker mobileAppTracker = null;
    /**
     * Set in onRestart when the refresh window has elapsed and consumed by the following onStart,
     * which Android calls right after onRestart.
     */
    private boolean isRestarted = false;

    /**
     * Threshold in hours for onRestart; at 0, any elapsed time that DateTools reports as more than
     * 0 hours sends the user back through the splash screen.
     */
    private static final int hourlyRefreshTimer = 0; // Default to 0

    private boolean isAbTested;
    /**
     * Read from a resource flag; controls whether the country menu item and the country switcher
     * tip are offered.
     */
    boolean isRegionFree;

    // Indicates if attempt at connecting
    boolean firstAttempt;

    // Bool to track whether the app is already resolving an error
    public boolean mResolvingError = false;

    // Request code to use when launching the resolution activity
    public static final int REQUEST_RESOLVE_ERROR = 1001;
    // Unique tag for the error dialog fragment
    public static final String DIALOG_ERROR = "dialog_error";
    // Intent extra key for feed offer
    public static final String EXTRA_FEED_OFFER = "extra_feed_offer";
    // Intent extra key for gift
    public static final String EXTRA_GIFT = "extra_gift";
    // Intent extra key for message
    public static final String EXTRA_MESSAGE = "extra_message";
    // Tag to know if the app is resolving an error
    public static final String STATE_RESOLVING_ERROR = "resolving_error";

    // Layout elements
    Toolbar mActionBar;
    Menu mOptionsMenu;
    MenuItem giftMenu;
    MenuItem messageMenu;
    StandardsOffersFragment standardsOffersFragment;
    ImageButton fab;
    GoogleCloudMessaging gcm;

    /**
     * Feed, gifts and messages are saved in onSaveInstanceState so a recreated activity can skip
     * the splash screen and the network fetches.
     */
    public FeedOffer feedOffer;
    public ArrayList<Gift> giftsList;
    public ArrayList<Message> messagesList;

    /**
     * Once true, later notifications cannot take over the FAB; fabPossession records which feature
     * owns it, with 0 meaning none.
     */
    boolean fabAlreadySet = false;
    int fabPossession = 0;

    /**
     * Values stored in fabPossession and passed as the source to refreshFAB; they only need to
     * differ from each other and from 0.
     */
    private static final int FAB_MESSAGE = 1;
    private static final int FAB_GIFT = 2;

    /**
     * These flags guard menu actions that read giftsList and messagesList, which stay null until
     * loaded from the intent, saved state or the network.
     */
    private boolean areMessagesLoaded = false;
    private boolean areGiftsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras take priority over saved state, so a fresh launch from the splash screen
        // always uses the data it was handed.
        super.onCreate(savedInstanceState);
        // Retrieve feed offer, if feed offer is not available, redirect to Splash screen
        if (getIntent() != null && getIntent().getParcelableExtra(EXTRA_FEED_OFFER) != null) {
            feedOffer = getIntent().getParcelableExtra(EXTRA_FEED_OFFER);

        } else if (savedInstanceState != null && savedInstanceState.getParcelable(EXTRA_FEED_OFFER) != null) {
            feedOffer = savedInstanceState.getParcelable(EXTRA_FEED_OFFER);

        } else {
            Intent i = new Intent(this, SplashScreenActivity.class);
            startActivity(i);
            finish();
            // Nothing below can run without the feed
            return;
        }
        // Retrieve gifts
        if (getIntent() != null && getIntent().getParcelableExtra(EXTRA_GIFT) != null) {
            // When neither the intent nor the saved state has gifts, the list is fetched
            // asynchronously and stays null until the callback replaces it.
            giftsList = getIntent().getParcelableArrayListExtra(EXTRA_GIFT);

        } else if (savedInstanceState != null && savedInstanceState.getParcelableArrayList(EXTRA_GIFT) != null) {
            giftsList = savedInstanceState.getParcelableArrayList(EXTRA_GIFT);

        }
        else {
            feedFetchGifts();
        }
        // True only when the list arrived synchronously; the fetch callbacks set the flag
        // themselves later, after running the notification handling.
        areGiftsLoaded = giftsList != null;
        // Retrieve messages
        if (getIntent() != null && getIntent().getParcelableExtra(EXTRA_MESSAGE) != null) {
            messagesList = getIntent().getParcelableArrayListExtra(EXTRA_MESSAGE);

        } else if (savedInstanceState != null && savedInstanceState.getParcelableArrayList(EXTRA_MESSAGE) != null) {
            messagesList = savedInstanceState.getParcelableArrayList(EXTRA_MESSAGE);

        }
        else {
            feedFetchMessages();
        }
        // Same rule as for gifts: false here means the message fetch is still pending or has
        // failed.
        areMessagesLoaded = messagesList != null;

        // UI controls
        isAbTested = getResources().getBoolean(R.bool.is_abtested);
        // Resource booleans let each build variant turn features on without code changes.
        isRegionFree = getResources().getBoolean(R.bool.region_free);

        // Lock the screen rotation
        UITools.lockScreenRotation(this);

        // Indicate this is the first attempt at connecting
        firstAttempt = true;

        // Check if the app was already resolving an error
        mResolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        // Set content
        setContentView(R.layout.home_classic);

        // Setup actionbar
        mActionBar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mActionBar.setTitle(getString(R.string.app_name));
        setSupportActionBar(mActionBar);

        // Get the offers fragment
        standardsOffersFragment = (StandardsOffersFragment) getSupportFragmentManager().findFragmentById(R.id.stdFragment);

        // Get the FAB
        fab = (ImageButton)findViewById(R.id.fab);
        // Add swipe to dismiss behavior to the FAB on ICE_CREAM_SANDWICH and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Swiping the FAB away only hides it; the lock taken through lockFloatingActionButton
            // is kept, so no other feature can claim the button afterwards.
            fab.setOnTouchListener(new SwipeDismissTouchListener(fab, null, new SwipeDismissTouchListener.DismissCallbacks() {

                @Override
                public boolean canDismiss(Object token) {
                    return true;
                }

                @Override
                public void onDismiss(View view, Object token) {
                    fab.setVisibility(View.GONE);
                }
            }));
        }

        // Register to MobileAppTracker
        initMatSDK();

        // Register GCM
        GCMTools.registerGCM(this);

        // Record the first launch date if not set yet
        processFirstLaunch();

        // The opening logic runs before notifications so that the openings count they compare
        // against already includes this opening.
        processingOpening();
        // When a list is still loading, its fetch callback runs the handler instead, so each path
        // handles notifications once per onCreate.
        if (areGiftsLoaded) handleGiftsNotifications();
        if (areMessagesLoaded) handleMessagesNotifications();

        // Start the splash screen timer
        TimerTools.startSplashScreenTimer();
    }

    /**
     * Called once per onCreate. The openings counter is updated first because the uninstall and
     * rating checks below compare against the new count.
     */
    private void processingOpening(){

        // Update the openings count
        openingsCounterProcess();

        // On the first opening the tutorial is shown,
        // otherwise the country switcher tip is processed
        if(!GeneralPreferences.isTutorialAlreadyShown(this)){
            showTutorial();
            GeneralPreferences.setTutorialAlreadyShown(this);
        } else {
            processCountrySwitcherTipDisplay();
        }

        processUninstallReminderDisplay();
        // Process the rating box reminder
        processRatingDisplay();

        // The stored date is what onRestart measures elapsed hours against.
        GeneralPreferences.setLatestRefreshDate(this);
    }

    /**
     * Fetches the message feed from the address held by AppController and, on success, stores it
     * and runs the badge and FAB logic.
     */
    protected void feedFetchMessages() {
        NetworkController.feedFetchMessages(this, AppController.getInstance().networkUrl.messagesAddress, new NetworkController.NetworkCallback<List<Message>>() {

            @Override
            public void onSuccess(List<Message> response) {
                // The response is copied into an ArrayList so it can be parcelled in
                // onSaveInstanceState.
                messagesList = new ArrayList<Message>(response);
                // Handle notifications
                handleMessagesNotifications();
                // The flag is raised only after handling, so the mail menu stays inactive until
                // the list is complete; on error it stays false and the menu never opens.
                areMessagesLoaded = true;
            }

            @Override
            public void onError() {
                // Failures are reported to Crashlytics and logged; there is no retry, so giftsList
                // or messagesList stays null for this activity instance.
                Crashlytics.logException(new ExceptionsTools.NetworkException("Message fetch error"));
                Log.d("TaldaVia Network", "Message fetch error");
            }
        });
    }

    /**
     * Mirror of feedFetchMessages for the gifts feed, ending in handleGiftsNotifications.
     */
    protected void feedFetchGifts() {
        NetworkController.feedFetchGifts(this, AppController.getInstance().networkUrl.giftsAddress, new NetworkController.NetworkCallback<List<Gift>>() {

            @Override
            public void onSuccess(List<Gift> response) {
                // Copied into an ArrayList for the same parcelling reason as the messages list.
                giftsList = new ArrayList<Gift>(response);
                // Handle notifications
                handleGiftsNotifications();
                // Until this runs, selecting the gift menu does nothing.
                areGiftsLoaded = true;
            }

            @Override
            public void onError() {
                Crashlytics.logException(new ExceptionsTools.NetworkException("Gift fetch error"));
                Log.d("TaldaVia Network", "Gift fetch error");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A stale restart relaunches the splash screen, which rebuilds the feed, and finishes this
        // instance instead of showing old data.
        if (isRestarted) {

            Intent i = new Intent(this, SplashScreenActivity.class);

            startActivity(i);
            finish();

        }

        // Reset so a later onStart without a preceding onRestart does not trigger another reload.
        isRestarted = false;

        // The fragment reference is looked up again because onDestroy clears it and the fragment
        // manager may have recreated the fragment.
        standardsOffersFragment = (StandardsOffersFragment) getSupportFragmentManager().findFragmentById(R.id.stdFragment);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen views and session measurement are sent on every resume, not only on creation.
        GoogleAnalyticsTools.sendScreenViewEvent("HomeActivity");

        // Relies on initMatSDK having run in onCreate; the referral sources are refreshed before
        // each session is measured.
        mobileAppTracker.setReferralSources(this);
        mobileAppTracker.measureSession();

        // Register LogApp from Facebook
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));

        // Activate adjust
        Adjust.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregister LogApp from Facebook
        AppEventsLogger.deactivateApp(this, getResources().getString(R.string.facebook_app_id));

        // Unregister adjust
        Adjust.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropped here so the activity no longer holds the fragment once it is destroyed.
        standardsOffersFragment = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Compares now against the date saved by processingOpening; for example, with the
        // threshold at 0, a restart that DateTools reports as 1 hour later sets isRestarted.
        Long lastRefreshDate = GeneralPreferences.getLatestRefreshDate(getApplicationContext());
        if (DateTools.hoursDifference(new Date().getTime(), lastRefreshDate) > hourlyRefreshTimer) {
            isRestarted = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restores what onCreate reads back: the error-resolution flag and the three data sets
        // under the same keys used for intent extras.
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
        outState.putParcelable(EXTRA_FEED_OFFER, feedOffer);
        outState.putParcelableArrayList(EXTRA_GIFT, giftsList);
        outState.putParcelableArrayList(EXTRA_MESSAGE, messagesList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is handled independently; the tutorial result triggers the country tip
        // that processingOpening skipped on the first opening.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
        }
        // If the request is Tutorial Request Code
        if(requestCode == TutorialActivity.TUTORIAL_REQUEST_CODE) {
            // The tutorial has just been shown
            // Process the Country switcher display
            processCountrySwitcherTipDisplay();
        }
    }

    /* Initialize MAT SDK */
    public void initMatSDK() {
        // mobileAppTracker is retrieved from the EventLogger controller
        mobileAppTracker = EventLogger.getMAT(this);

        // A non-zero first launch date means an earlier launch already recorded it; onCreate calls
        // this before processFirstLaunch, so the very first launch is reported as a new user.
        boolean isExistingUser = (GeneralPreferences.
                getFirstLaunchDate(HomeActivity.this) != 0) ? true : false;
        if (isExistingUser) {
            // Indicates if the user has the application already on TaldaVia
            mobileAppTracker.setExistingUser(true);
        }


        // Set the Google Advertising ID
        String googleAdId = GeneralPreferences.getGoogleAdId(getApplicationContext());
        boolean isLAT = GeneralPreferences.isLimitAdTrackingEnabled(getApplicationContext());
        // The advertising ID and limit-ad-tracking flag come from values already stored in
        // GeneralPreferences rather than queried here.
        mobileAppTracker.setGoogleAdvertisingId(googleAdId, isLAT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so hideMenuActions and showMenuActions can change items later; they must not be
        // called before the menu has been created.
        mOptionsMenu = menu;
        getMenuInflater().inflate(R.menu.main_actionbar_menu, menu);

        // The gift item stays hidden until the openings count reaches
        // GIFTS_MIN_OPENINGS_BEFORE_FIRST_DISPLAY.
        giftMenu = menu.findItem(R.id.menu_gift);
        // Check if the current openings count are enough to display the gifts list
        giftMenu.setVisible(GeneralPreferences.getOpeningsCount(HomeActivity.this) >= Constants.GIFTS_MIN_OPENINGS_BEFORE_FIRST_DISPLAY ? true : false);

        messageMenu = menu.findItem(R.id.menu_mail);
        // Restores the mail badge from the stored state, since the notification handlers may have
        // run before this menu existed and setIconMessageMenu skips a null item.
        setIconMessageMenu(MessagesPreferences.getBadgeState(HomeActivity.this));

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for unknown items lets the framework or fragments handle them.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_piggy:
                showPiggy();
                break;
            case R.id.menu_gift:
                // Ignored until the gifts are loaded.
                if(areGiftsLoaded) {
                    // The mail branch also requires at least one message, so an empty list never
                    // opens an empty dialog.
                    showGiftList();
                }
                break;
            case R.id.menu_mail:
                // Mail only opens once the messages are loaded and hold at least one message.
                if(areMessagesLoaded && messagesList.size() > 0) {
                    showMessages();
                }
                break;
            case R.id.menu_poll:
                showPoll();
                break;
            case R.id.menu_country:
                startCountryPickerActivity();
                break;
            case R.id.menu_preferences:
                startPreferencesActivity();
                break;
            case R.id.menu_agreement:
                showAgreement();
                break;
            case R.id.menu_about:
                showInfos();
                break;
            // When menu is not handled
            default:
                // Unknown item IDs fall through here so the method reports them as not handled.
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Hides every menu action, for example while an overlay is shown; requires onCreateOptionsMenu
     * to have stored mOptionsMenu.
     */
    public void hideMenuActions() {

        // Items are looked up again instead of using the fields, so this works with whatever menu
        // is currently stored.
        MenuItem piggyMenu = mOptionsMenu.findItem(R.id.menu_piggy);
        MenuItem giftMenu = mOptionsMenu.findItem(R.id.menu_gift);
        MenuItem mailMenu = mOptionsMenu.findItem(R.id.menu_mail);
        MenuItem preferencesMenu = mOptionsMenu.findItem(R.id.menu_preferences);
        MenuItem countriesMenu = mOptionsMenu.findItem(R.id.menu_country);
        MenuItem aboutMenu = mOptionsMenu.findItem(R.id.menu_about);
        MenuItem pollMenu = mOptionsMenu.findItem(R.id.menu_poll);
        MenuItem agreementMenu = mOptionsMenu.findItem(R.id.menu_agreement);

        piggyMenu.setVisible(false);
        giftMenu.setVisible(false);
        mailMenu.setVisible(false);
        preferencesMenu.setVisible(false);
        aboutMenu.setVisible(false);
        pollMenu.setVisible(false);
        countriesMenu.setVisible(false);
        agreementMenu.setVisible(false);

    }

    /**
     * Restores the menu hidden by hideMenuActions, applying the same visibility rules as
     * onCreateOptionsMenu.
     */
    public void showMenuActions() {

        MenuItem piggyMenu = mOptionsMenu.findItem(R.id.menu_piggy);
        MenuItem giftMenu = mOptionsMenu.findItem(R.id.menu_gift);
        MenuItem mailMenu = mOptionsMenu.findItem(R.id.menu_mail);
        MenuItem preferencesMenu = mOptionsMenu.findItem(R.id.menu_preferences);
        MenuItem countriesMenu = mOptionsMenu.findItem(R.id.menu_country);
        MenuItem aboutMenu = mOptionsMenu.findItem(R.id.menu_about);
        MenuItem pollMenu = mOptionsMenu.findItem(R.id.menu_poll);
        MenuItem agreementMenu = mOptionsMenu.findItem(R.id.menu_agreement);

        piggyMenu.setVisible(true);
        // Uses the same openings-count threshold as onCreateOptionsMenu so the gift item does not
        // reappear early.
        giftMenu.setVisible(GeneralPreferences.getOpeningsCount(HomeActivity.this) >= Constants.GIFTS_MIN_OPENINGS_BEFORE_FIRST_DISPLAY ? true : false);
        mailMenu.setVisible(true);
        preferencesMenu.setVisible(true);
        aboutMenu.setVisible(true);
        pollMenu.setVisible(true);
        agreementMenu.setVisible(true);
        // The country item is only ever made visible here; on builds where isRegionFree is false
        // it keeps the hidden state set by hideMenuActions.
        if(isRegionFree){
            countriesMenu.setVisible(true);
        }

    }

    /**
     * Shows the current piggy amount read from GeneralPreferences in a dialog.
     */
    public void showPiggy() {
        float amountPiggy = GeneralPreferences.getPiggyAmount(this);
        DialogFragment piggyDialog = PiggyDialogFragment.newInstance(amountPiggy);
        piggyDialog.show(getSupportFragmentManager(), "dialog");
    }

    public void showInfos() {
        InfosDialogFragment infosDialog = InfosDialogFragment.newInstance();
        infosDialog.show(getSupportFragmentManager(), "dialog");
    }

    public void showAgreement() {
        AgreementDialogFragment agreementDialog = AgreementDialogFragment.newInstance();
        agreementDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Without a network connection the menu action silently does nothing.
     */
    public void showPoll(){
        if(NetworkTools.isNetworkAvailable(this)) {
            PollFragment pollFragment = new PollFragment();
            pollFragment.init(AppController.getInstance().networkUrl.pollAddress);
            // Overlays are added to the back stack, so the back button removes them and returns to
            // the offers.
            getSupportFragmentManager().beginTransaction().replace(R.id.overlayContainer, pollFragment).addToBackStack(null).commit();
        }
    }

    /**
     * Clears the gift icon and any gift FAB before anything else, even when the list turns out to
     * be empty.
     */
    public void showGiftList(){
        // Set the gift menu icon
        setIconGiftMenu(false);
        // Refresh the FAB
        refreshFAB(false, FAB_GIFT, "");
        // Check if gifts list is empty
        if(giftsList != null && giftsList.size() > 0){
            // Update the gift badge
            GiftsPreferences.setBadgeState(this, false);
            // Update the last gift dismissed
            Gift nextGift = GiftManager.getNextGift(giftsList);
            // Recording the next gift as dismissed stops handleGiftsNotifications from badging it
            // again, because it compares against this name.
            if (nextGift != null) {
                GiftsPreferences.setLastGiftDismissed(this, nextGift.getBundleName());
            }
            // Check if the gift feature was already viewed
            if(GiftsPreferences.getFirstDisplay(this) > 0){
                // If yes, display the gift list in the overlay
                GiftsListFragment giftsListFragment = new GiftsListFragment();
                // The full list is handed to the fragment before the transaction commits.
                giftsListFragment.setGiftsFullList(giftsList);
                getSupportFragmentManager().beginTransaction().replace(R.id.overlayContainer, giftsListFragment).addToBackStack(null).commit();
            } else {
                // Else display the gift unlock procedure
                GiftsPreferences.setFirstDisplay(this);
                // On the first ever display the unlock procedure for the next gift is shown
                // instead of the list, and the first display is recorded so later calls open the
                // list.
                unlockGift(GiftManager.getNextGift(giftsList));
            }
        }
    }

    /**
     * Opens the unlock procedure for one gift, passing it as a single Parcelable under EXTRA_GIFT,
     * the same key the intent uses for the gift list.
     */
    public void unlockGift(Gift gift) {
        // Display the gift unlock procedure
        Fragment giftsProcedureFragment = new GiftProcedureV2Fragment();
        Bundle bundle = new Bundle();
        // The argument Bundle is how the fragment receives the gift, so it survives fragment
        // recreation.
        bundle.putParcelable(EXTRA_GIFT, gift);
        giftsProcedureFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.overlayContainer, giftsProcedureFragment).addToBackStack(null).commit();
    }

    /**
     * Clears the mail badge, hides the message FAB if messages own it, and opens the message
     * center.
     */
    public void showMessages(){
        // Set the message icon
        setIconMessageMenu(false);
        // Refresh the FAB
        refreshFAB(false, FAB_MESSAGE, "");
        // Hide the counting feedback on menu bar
        MessagesPreferences.setBadgeState(this, false);
        // The dialog receives this activity's list reference.
        MessagesCenterDialog messagesDialog = MessagesCenterDialog.newInstance();
        messagesDialog.setFullMessagesList(this.messagesList);
        messagesDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Displays the Tutorial to explain to user how to start.
     */
    public void showTutorial() {
        // The tutorial runs as a separate activity; the country tip is deferred until it returns.
        Intent i = new Intent(this, TutorialActivity.class);
        // The request code is matched in onActivityResult to show the country switcher tip once
        // the tutorial returns.
        startActivityForResult(i, TutorialActivity.TUTORIAL_REQUEST_CODE);
    }

    /**
     * Start the Preferences/Settings Activity
     */
    void startPreferencesActivity() {

        // Settings live in their own activity; nothing is expected back from it.
        Intent settingsIntent = new Intent(this, PrefsActivity.class);

        startActivity(settingsIntent);

    }

    /**
     *  Start the Country Picker Activity
     */
    void startCountryPickerActivity() {
        Intent settingsIntent = new Intent(this, CountryPickerActivity.class);
        startActivity(settingsIntent);
    }

    /**
     * Process the first launch of the application.
     */
    void processFirstLaunch(){
        // Only the first call stores a date; a value of 0 means no launch has been recorded yet.
        if(GeneralPreferences.getFirstLaunchDate(this) == 0){
            GeneralPreferences.setFirstLaunchDate(this);
        }
    }

    /**
     * Decides whether the next unlockable gift earns a badge and, at most once per gift, a FAB
     * prompt. Example: with the next gift unlockable, not dismissed and not yet announced, and the
     * count at or above GIFTS_OPENINGS_FIRST_NOTIFICATION, both the badge and the FAB are set.
     */
    void handleGiftsNotifications() {
        int openingsCount = GeneralPreferences.getOpeningsCount(this);

        boolean isPendingGift = false;
        // Both checks use the same list; a gift is only treated as pending when it is unlockable
        // and exists.
        isPendingGift = GiftManager.isNextGiftUnlockable(this, giftsList);
        Gift nextGift = GiftManager.getNextGift(giftsList);

        // There is a pending gift
        if (isPendingGift && nextGift != null) {

            // The badge is skipped for the gift last opened through showGiftList, so viewing the
            // list silences that gift.
            String lastDismissedGift = GiftsPreferences.getLastGiftDismissed(this);
            // Check if the gift was dismissed
            if (!nextGift.getBundleName().equals(lastDismissedGift)) {
                if (openingsCount >= Constants.GIFTS_OPENINGS_FIRST_NOTIFICATION) {
                    // If gift wasn't already dismissed,
                    // set the Gift Badge
                    GiftsPreferences.setBadgeState(this, true);
                }
            }

            // The last announced gift name makes the FAB prompt fire once per gift across
            // openings.
            String lastGiftNotification = GiftsPreferences.getLastGiftNotification(this);

            // Check if the gift notification was already popped
            if (!nextGift.getBundleName().equals(lastGiftNotification)) {
                if (!nextGift.getBundleName().equals(lastDismissedGift)) {
                    if (openingsCount >= Constants.GIFTS_OPENINGS_FIRST_NOTIFICATION) {
                        // If not, display the gift notification
                        if (!fabAlreadySet) {
                            EventLogger.logGiftPrompt(getApplicationContext());
                            lockFloatingActionButton(FAB_GIFT);
                            refreshFAB(true, FAB_GIFT, "");
                        }
                    }
                }
                // The gift is recorded as announced even when the FAB was skipped because of the
                // count, dismissal or an existing lock, so it is not prompted on a later opening.
                GiftsPreferences.setLastGiftNotification(this, nextGift.getBundleName());
            }
        }

        // Handle the icon gift menu
        setIconGiftMenu(GiftsPreferences.getBadgeState(this));
    }

    /**
     * Scans the messages for the first unread one scheduled for exactly this opening and, if
     * found, sets the mail badge and tries to claim the FAB.
     */
    void handleMessagesNotifications(){

        int openingsCount = GeneralPreferences.getOpeningsCount(this);

        // Check for the latest message
        boolean displayMessageBadge = false;
        // Empty means a plain message; otherwise it carries the message action so the FAB click
        // can log the matching event.
        String extraParameter = "";

        // Requires messagesList to be non-null; both callers only run after the list has loaded.
        for(Message message : messagesList) {
            if(!message.isAlreadyRead()) {
                // A value of -1 in either field marks a message that is never scheduled for a
                // badge.
                if(message.getMinOpenings() != -1 && message.getNotificationDelay() != -1) {
                    // Exact match only: a message with min openings 4 and delay 2 badges on the
                    // sixth opening and not on any later one.
                    if(message.getMinOpenings() + message.getNotificationDelay() == openingsCount) {
                        displayMessageBadge = true;
                        if (message.getAction() != null &&  message.getAction().equals(Message.ACTION_PLUS_ONE)) {
                            EventLogger.logGooglePlusPrompt(getApplicationContext());
                            extraParameter = Message.ACTION_PLUS_ONE;
                        }
                        if (message.getAction() != null &&  message.getAction().equals(Message.ACTION_LAUNCH_POLL)) {
                            EventLogger.logPollPrompt(getApplicationContext());
                            extraParameter = Message.ACTION_LAUNCH_POLL;
                        }
                        // Only the first qualifying message counts, so the FAB carries that
                        // message's action.
                        break;
                    }
                }
            }
        }

        // The badge state is also persisted so onCreateOptionsMenu can restore it after the menu
        // is created.
        if(displayMessageBadge) {
            setIconMessageMenu(true);
            MessagesPreferences.setBadgeState(this, true);
            // If the FAB was not already set
            if (!fabAlreadySet) {
                // lock the FAB
                lockFloatingActionButton(FAB_MESSAGE);
                refreshFAB(true, FAB_MESSAGE, extraParameter);
            }
        }
    }
    /**
     * Change the Gift icon in the toolbar regarding notification state
     * @param showNotification
     */
    private void setIconGiftMenu(boolean showNotification) {
        // Does nothing while the menu has not been created yet, which is the case when the
        // handlers run during onCreate.
        if(giftMenu != null && showNotification){
            giftMenu.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.action_gift_notif));
        } else if(giftMenu != null && !showNotification){
            giftMenu.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.action_gift_normal));
        }
    }

    /**
     * Change the Message icon in the toolbar regarding notification state
     * @param showNotification
     */
    private void setIconMessageMenu(boolean showNotification) {
        // Same null guard as setIconGiftMenu, for the mail item.
        if(messageMenu != null && showNotification){
            messageMenu.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.action_mail_notif));
        } else if(messageMenu != null && !showNotification){
            messageMenu.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.action_mail_normal));
        }
    }

    /**
     * Locks the utilisation of the FAB by a feature
     * @param source
     */
    private synchronized void lockFloatingActionButton(int source) {
        // Nothing here releases the lock, so the first feature to claim the FAB keeps it for the
        // life of this activity instance.
        fabAlreadySet = true;
        fabPossession = source;
    }

    /**
     * Refresh and update the Floating Action Button
     * @param isVisible
     * @param source
     */
    private void refreshFAB(boolean isVisible, int source, final String extraParameter) {
        // Showing requires the caller's source to match the current owner; hiding also only acts
        // for the owner, so one feature cannot hide the other's prompt.
        if(isVisible) {

            // The click handler logs by action, opens the messages and hides the button;
            // extraParameter is final so the listener can capture it.
            if(source == FAB_MESSAGE && fabPossession == FAB_MESSAGE) {
                fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.action_mail_notif));
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(extraParameter.equals(Message.ACTION_PLUS_ONE)) {
                            EventLogger.logGooglePlusNotificationClick(getApplicationContext());
                        }
                        if(extraParameter.equals(Message.ACTION_LAUNCH_POLL)) {
                            EventLogger.logPollNotificationClick(getApplicationContext());
                        }
                        showMessages();
                        fab.setVisibility(View.GONE);
                    }
                });
                fab.setVisibility(View.VISIBLE);
            }
            if(source == FAB_GIFT && fabPossession == FAB_GIFT) {
                fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.action_gift_notif));
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventLogger.logGiftNotificationClick(getApplicationContext());
                        showGiftList();
                        fab.setVisibility(View.GONE);
                    }
                });
                fab.setVisibility(View.VISIBLE);
            }
        } else {
            // With no owner yet (fabPossession 0) a hide request is ignored.
            if(fabPossession == source) {
                fab.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Process the rating box logic.
     * If the conditions to display it are met, display it and make it
     * skippable next time.
     */
    boolean processRatingDisplay(){

        // Runs only when rating is not disabled, an edito was downloaded last time and that app is
        // still installed; then it looks for a scheduled opening and shows the rating dialog.
        // Returns whether the dialog was shown.
        boolean opportunityToDisplay = false;
        // Check if the Rating is never to show again
        if(!AppraterPreferences.isRatingNeverShowAgain(HomeActivity.this)) {
            // Check if there is an edito installed
            if (MiscTools.hasDownloadedEditoLastTime(HomeActivity.this)) {
                // The package checked is the name stored by DownloadedAppsPreferences for the last
                // edito download.
                if(AndroidTools.isAppInstalled(HomeActivity.this, DownloadedAppsPreferences.getLastEditoDownloadName(HomeActivity.this))) {
                    // Get the current number of openings
                    int openingsCount = GeneralPreferences.getOpeningsCount(this);
                    // Tracks the largest predefined count so the repeating schedule can start
                    // after it.
                    int higherCountValue = -1;

                    // Check the predefined openings counts
                    for (int i = 0; i < Constants.APPRATER_OPENINGS_COUNT_DISPLAY_PROMPT.length; i++) {
                        // Any exact match with a predefined count is an opportunity, regardless of
                        // order in the array.
                        int currentCountValue = Constants.APPRATER_OPENINGS_COUNT_DISPLAY_PROMPT[i];
                        if (currentCountValue > higherCountValue) {
                            higherCountValue = currentCountValue;
                        }
                        if (openingsCount == currentCountValue) {
                            opportunityToDisplay = true;
                        }
                    }

                    // Looks if there is an opportunity to display the rating
                    if (opportunityToDisplay == false) {
                        // Beyond the predefined counts the prompt repeats every
                        // APPRATER_OPENINGS_MIN_DELAY_BETWEEN_POMPTS openings; for example, with a
                        // largest count of 10 and a delay of 20, openings 30, 50 and 70 qualify.
                        while (higherCountValue < openingsCount) {
                            higherCountValue = higherCountValue + Constants.APPRATER_OPENINGS_MIN_DELAY_BETWEEN_POMPTS;
                            if (higherCountValue == openingsCount) opportunityToDisplay = true;
                        }
                    }

                    // Even on a scheduled opening, the dialog is withheld when fewer than 3
                    // openings have passed since the last display.
                    if ((openingsCount - AppraterPreferences.getLastDisplay(this)) < 3) {
                        opportunityToDisplay = false;
                    }

                    if (opportunityToDisplay) {
                        EventLogger.logRaterDisplay(getApplicationContext());
                        // The skippable flag is read before it is set below, so the first display
                        // uses the stored value and later displays see it as skippable.
                        DialogFragment dialog = RatingDialogFragment.newInstance(AppraterPreferences.isRatingSkippable(this));
                        dialog.show(getSupportFragmentManager(), "dialog");
                        AppraterPreferences.setRatingSkippable(this);
                        // Storing this opening as the last display feeds the spacing check above
                        // on later openings.
                        AppraterPreferences.setLastDisplay(this, openingsCount);
                    }
                }
            }
        }

        // False whenever one of the outer conditions failed, since the flag starts false.
        return opportunityToDisplay;
    }

    /**
     * Runs only on the exact opening count UNINSTALL_OPENINGS_COUNT_DISPLAY and asks the user to
     * uninstall an older app of this family if any of the listed packages is installed.
     */
    public void processUninstallReminderDisplay(){
        int openingsCount = GeneralPreferences.getOpeningsCount(this);
        boolean hasOldApplication = false;

        // When the openings count is equals to 2
        if(openingsCount == Constants.UNINSTALL_OPENINGS_COUNT_DISPLAY){
            // Stops at the first installed package, since one is enough to show the dialog.
            for(int i = 0; i < Constants.OLD_TALDAVIA_APPLICATIONS.length; i ++){
                // Check if the current application package name is installed on device
                if(AndroidTools.isAppInstalled(this, Constants.OLD_TALDAVIA_APPLICATIONS[i])){
                    hasOldApplication = true;
                    break;
                }
            }

            // Nothing is stored here, so the dialog depends only on the opening count and
            // installed packages.
            if(hasOldApplication){
                // Display a dialog to ask to the user to uninstall the old app
                DialogFragment uninstallReminderDialog = new UninstallDialogFragment();
                uninstallReminderDialog.show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    public void processCountrySwitcherTipDisplay() {
        // Shown only on region-free builds and only while GeneralPreferences does not mark the tip
        // as shown; the event is sent each time the dialog is shown.
        if(isRegionFree && !GeneralPreferences.isCountryGeoIpSwitcherAlreadyShown(this)) {
            DialogFragment countrySwitcherTipDialog = new CountryPickerDialogFragment();
            countrySwitcherTipDialog.show(getSupportFragmentManager(), "dialog");
            GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_GEOIP_SHOWN, "");
        }
    }

    /**
     * Counts an opening only when the first offer in the feed differs from the one seen last time,
     * so reopening with the same top offer does not raise the count.
     */
    private void openingsCounterProcess() {
        // Needs a feed with at least one app.
        String firstOfferBundleName = feedOffer.getApps().get(0).getBundleName();
        // The first offer's bundle name is the key compared across openings.
        String latestShownOffer = GeneralPreferences.getLatestShownOffer(this);

        // The stored value is compared with equals, so getLatestShownOffer must return a non-null
        // string, including before any offer was recorded.
        if (!latestShownOffer.equals(firstOfferBundleName)) {
            GeneralPreferences.addOpeningsCount(this);
        }

        // Saved on every opening, counted or not, so the next comparison uses the current top
        // offer.
        GeneralPreferences.setLatestShownOffer(this, firstOfferBundleName);
        EventLogger.logOpen(this, feedOffer.getApps().get(0).getBundleName());
    }

    // Trigger called from dialog fragment
    public void onDialogDismissed() {
        // Called by the error dialog when it closes, clearing the flag that onSaveInstanceState
        // persists.
        mResolvingError = false;
    }
}
