/*
 * Runs the home screen, which works only when FeedSingleton already holds a daily task. If there
 * is no task, it opens SplashScreenActivity and finishes. Otherwise it builds a navigation drawer
 * with push-notification switches, puts a StandardOfferFragment in the container and listens for
 * local install-referrer broadcasts. When the daily task finishes, it updates the stored opening
 * counters. While resumed, it shows queued and broadcast snackbars, filtered by a priority
 * threshold that is kept in the shared snackbar holder. onRestart sets a flag that the next
 * onStart reads to send the user back to the splash screen.
 */
package com.taldavia.appofthenight.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taldavia.appofthenight.R;
import com.taldavia.appofthenight.network.FeedSingleton;
import com.taldavia.appofthenight.tools.CrossPromoUtil;
import com.taldavia.appofthenight.tools.GCMTools;
import com.taldavia.appofthenight.tools.TimerTools;
import com.taldavia.appofthenight.tools.UITools;
import com.taldavia.appofthenight.ui.fragments.StandardOfferFragment;
import com.taldavia.core.models.notifications.SnackbarModel;
import com.taldavia.core.models.notifications.SnackbarType;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.DateTools;
import com.taldavia.core.tools.DeeplinkRooter;
import com.taldavia.intervention.tools.EmailTools;
import com.taldavia.nativeo.AdCallback;
import com.taldavia.nativeo.NativeAd;
import com.taldavia.nativeo.Nativeo;
import com.taldavia.notification.presenter.SnackbarPresenter;
import com.taldavia.notification.presenter.SnackbarPresenterImpl;
import com.taldavia.notification.view.SnackbarView;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Also receives the deeplink callback (launchAction) and the SnackbarView callbacks that the
 * presenter drives.
 */
public class HomeActivity extends AppCompatActivity implements ExtraIntentParameter, DeeplinkRooter.CallbackDeeplink, SnackbarView {

    /**
     * Read in openingsCounterProcess, where it is only written to the log.
     */
    public static final String EXTRA_LOADING_TIME = "extra_loading_time";
    /**
     * Null until ButterKnife.bind runs in onCreate, through HomeActivity$$ViewBinder.
     */
    @Bind(R.id.toolbar) Toolbar mToolbar;

    /**
     * The two switches are fields so that each listener can change the other's checked state and
     * refresh it through result.
     */
    protected SwitchDrawerItem notif;
    protected SwitchDrawerItem vibrate;
    /**
     * Assigned only when onCreate does not divert to the splash screen, so onBackPressed checks it
     * for null.
     */
    protected Drawer result;
    /**
     * App store id of the daily ad, or null when the task gave no ad; set in the continuation
     * before openingsCounterProcess reads it.
     */
    private String firstOfferBundleName;
    GeneralPreferences generalPreferences;

    /**
     * Set by onRestart and read then cleared by the onStart that follows.
     */
    private boolean isRestarted = false;
    protected LocalBroadcastManager broadcast;
    protected SnackbarPresenter snackbarPresenter;
    /**
     * Holds the shown bar, its type, its priority and its clicked flag; priority is the threshold
     * used by filterPriority and goes back to 1 when a bar is dismissed.
     */
    protected SnackbarView.TaldaviaSnackbar snackbar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before anything else, with this activity as its view.
        this.snackbarPresenter = new SnackbarPresenterImpl(this);
        setContentView(R.layout.drawer_layout);
        // Must follow setContentView, because binding looks up R.id.toolbar in the inflated
        // layout.
        ButterKnife.bind(this);
        generalPreferences = new GeneralPreferences(getApplicationContext());
        setSupportActionBar(mToolbar);

        setTitle("");
        UITools.colorStatusBar(getWindow(), this);

        // Without a daily task the rest is skipped, so result, broadcast and snackbar stay null on
        // this path.
        if (FeedSingleton.getInstance().getDaily() == null) {
            Intent i = new Intent(this, SplashScreenActivity.class);
            startActivity(i);
            finish();
        } else {
            // Runs once the daily task completes; a null ad leaves firstOfferBundleName null, and
            // the opening counter then records null as the latest offer.
            FeedSingleton.getInstance().getDaily().continueWith(new Continuation<NativeAd<?>, Void>() {
                @Override
                public Void then(Task<NativeAd<?>> pTask) throws Exception {
                    NativeAd<?> nativeAd = pTask.getResult();
                    firstOfferBundleName = nativeAd != null ? nativeAd.getAppStoreId() : null;
                    openingsCounterProcess();
                    processFirstLaunch();
                    return null;
                }
            });

            // Starts unchecked whenever pushes are off, whatever the stored vibration preference
            // is (see vibrateEnable).
            vibrate = new SwitchDrawerItem().withName(R.string.prefs_push_vibration).withIcon(R.drawable.ic_vibration).withIdentifier(5).withSelectable(false).
                    withChecked(vibrateEnable()).withOnCheckedChangeListener(onCheckedChangeListenerVibrate);
            notif = new SwitchDrawerItem().withName(R.string.prefs_push_display).withIcon(R.drawable.ic_notifications).withIdentifier(4).withSelectable(false).
                    withChecked(generalPreferences.isPushNotificationsEnabled()).withOnCheckedChangeListener(onCheckedChangeListenerNotif);


            final RelativeLayout header = (RelativeLayout) View.inflate(this, R.layout.burger_menu_header, null);

            mToolbar.setTitle(getResources().getString(R.string.app_name).toUpperCase());
            // Only before Android M does the root layout get 20dp of top padding; from M on, no
            // padding is added here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
                coordinatorLayout.setPadding(0, com.taldavia.core.tools.UITools.dpToPx(this, 20), 0, 0);
            }

            // The identifiers 1 to 7 set here are the values the click listener switches on.
            result = new DrawerBuilder()
                    .withActivity(this)
                    .withToolbar(mToolbar)
                    .withHeader(header)
                    .withTranslucentStatusBar(true)
                    .addDrawerItems(
                            new PrimaryDrawerItem().withName(R.string.messages_launch_tutorial).withIcon(R.drawable.ic_local_library).withIdentifier(1).withSelectable(false),
                            new DividerDrawerItem(),
                            new PrimaryDrawerItem().withName(R.string.gtu_title).withIcon(R.drawable.ic_format_list_numbered).withIdentifier(2).withSelectable(false),
                            new PrimaryDrawerItem().withName(R.string.text_about).withIcon(R.drawable.ic_help).withIdentifier(3).withSelectable(false),
                            new DividerDrawerItem(),
                            notif,
                            vibrate,
                            new PrimaryDrawerItem().withName(R.string.language).withIcon(R.drawable.ic_language).withIdentifier(6).withSelectable(false),
                            new PrimaryDrawerItem().withName(R.string.report_bug).withIcon(R.drawable.ic_language).withIdentifier(7).withSelectable(false)

                    )
                    .withSelectedItem(-1) // The no-item selected state.
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                            if (drawerItem != null) {
                                Intent intent;
                                // Items 1, 2, 3, 6 and 7 open a screen, a dialog or an email and
                                // return false (event not consumed); the switches 4 and 5,
                                // dividers and any other item return true.
                                switch ((int) drawerItem.getIdentifier()) {
                                    case 1:
                                        System.out.println(drawerItem.isSelected());
                                        intent = new Intent(getApplicationContext(), TutorialActivity.class);
                                        startActivity(intent);
                                        return false;
                                    case 2:
                                        Dialogs.generalTermsOfUse(HomeActivity.this);
                                        return false;
                                    case 3:
                                        Dialogs.about(HomeActivity.this);
                                        return false;
                                    case 6:
                                        String[] countryValue = getResources().getStringArray(R.array.countries_value);
                                        GoogleAnalyticsTools.sendScreenViewEvent("CountryPickerDialog");
                                        Dialogs.countrySelector(HomeActivity.this, countryValue, false);
                                        return false;
                                    case 7:
                                        // Each link in the chain is checked, so a missing
                                        // singleton, task or ad falls back to sending null as the
                                        // ad.
                                        if (FeedSingleton.getInstance() != null && FeedSingleton.getInstance().getDaily() != null
                                                && FeedSingleton.getInstance().getDaily().getResult() != null) {
                                            EmailTools.sendEmailSupport(HomeActivity.this, null, "DRAWER", FeedSingleton.getInstance().getDaily().getResult());
                                        } else {
                                            EmailTools.sendEmailSupport(HomeActivity.this, null, "DRAWER", null);
                                        }
                                        return false;
                                }
                                return true;
                            }
                            return true;
                        }
                    }).withOnDrawerListener(new Drawer.OnDrawerListener() {
                        @Override
                        public void onDrawerOpened(View drawerView) {
                            // The container holds the StandardOfferFragment placed by the
                            // transaction below, so its player is paused when the drawer opens.
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                            ((StandardOfferFragment) fragment).pauseThePlayer();
                        }

                        @Override
                        public void onDrawerClosed(View drawerView) {
                        }

                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {
                        }
                    }).build();
            result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
            snackbar = new SnackbarView.TaldaviaSnackbar();
            broadcast = LocalBroadcastManager.getInstance(this);
            // Registered with LocalBroadcastManager, so only in-app local broadcasts with this
            // action reach mReferrerReceived; it is unregistered in onDestroy.
            broadcast.registerReceiver(mReferrerReceived, new IntentFilter("com.android.vending.INSTALL_REFERRER"));

            // The fragment gets an empty arguments bundle.
            StandardOfferFragment homeFragment = new StandardOfferFragment();
            Bundle bundle = new Bundle();
            homeFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, homeFragment)
                    .commit();


            // GCM registration happens only on the path that shows the home screen.
            GCMTools.registerGCM(this);
        }
    }


    /**
     * Saves the choice. Turning pushes on restores the vibrate switch from its stored preference,
     * and turning them off only unchecks the switch, so the stored vibration preference survives.
     * For example, with vibration stored true, turning pushes off shows vibrate off, and turning
     * them on again shows it on.
     */
    private OnCheckedChangeListener onCheckedChangeListenerNotif = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
            generalPreferences.setPushNotificationsEnabled(isChecked);

            if (isChecked) {
                vibrate.withChecked(generalPreferences.isPushNotificationsVibrationsEnabled());
            } else if (vibrate.isChecked()) {
                vibrate.withChecked(false);
            }
            result.updateItem(vibrate);
        }
    };

    /**
     * Turning vibration on while pushes are off also turns pushes on, in the drawer and in
     * preferences; turning vibration off leaves pushes as they are.
     */
    private OnCheckedChangeListener onCheckedChangeListenerVibrate = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
            generalPreferences.setPushNotificationsVibrationsEnabled(isChecked);
            if (!notif.isChecked() && isChecked) {
                notif.withChecked(true);
                result.updateItem(notif);
                generalPreferences.setPushNotificationsEnabled(true);
            }
        }
    };

    /**
     * Returns false when pushes are disabled; otherwise returns the stored vibration preference.
     */
    private boolean vibrateEnable() {
        return generalPreferences.isPushNotificationsEnabled() ? generalPreferences.isPushNotificationsVibrationsEnabled() : false;
    }

    /**
     * Compares now with the refresh date stored by openingsCounterProcess; any hour difference
     * above zero flags a reload.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Long lastRefreshDate = generalPreferences.getLatestRefreshDate();
        if (DateTools.hoursDifference(new Date().getTime(), lastRefreshDate) > 0) {
            isRestarted = true;
        }
    }

    /**
     * onStart follows onRestart, so a flagged return goes through the splash screen again; the
     * flag is cleared on every start, so each restart is handled once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isRestarted) {
            Intent i = new Intent(this, SplashScreenActivity.class);
            startActivity(i);
            finish();
        }
        isRestarted = false;
    }

    /**
     * Called once the daily offer is loaded.
     * Counts an opening when the offer changed, otherwise shows the cross promo,
     * then stores the shown offer and the refresh date.
     */
    private void openingsCounterProcess() {

        // Stays 0 when the extra is absent, and is used only for logging.
        long loadingTime = 0;
        if (getIntent() != null) {
            loadingTime = getIntent().getLongExtra(EXTRA_LOADING_TIME, 0);
            Timber.d("IntentTime : " + getIntent().getLongExtra(EXTRA_LOADING_TIME, 0));
        }
        Timber.d("loadingTime : " + loadingTime);

        // Example: stored "A" and daily "B" add one opening and show no cross promo, then store
        // "B"; a later launch with "B" adds nothing and shows the cross promo.
        String latestShownOffer = generalPreferences.getLatestShownOffer();
        if (firstOfferBundleName != null) {
            if (!latestShownOffer.equals(firstOfferBundleName)) {
                generalPreferences.addOpeningsCount();
            }
            // Preferences are not written until after this check, so it re-reads the same stored
            // value and is true exactly when the first check was false.
            if (generalPreferences.getLatestShownOffer().equals(firstOfferBundleName)) {
                CrossPromoUtil.showCrossPromo(this);
            }
        }
        // Stored even when null, replacing the previous offer.
        generalPreferences.setLatestShownOffer(firstOfferBundleName);

        //update latest refresh date
        generalPreferences.setLatestRefreshDate();
    }


    /**
     * Reads the offer number from the referrer intent, starts the sharing timer and then loads
     * that offer's ad.
     */
    private final BroadcastReceiver mReferrerReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            Timber.d("Test referral Abstract Referral : %s", System.currentTimeMillis());
            Timber.d("Test referral Data : %s", data.getExtras().toString());
            final int offer = AndroidTools.getInstallReferrer(data);
            TimerTools.startSharingTimer();
            startSharingFromFriend(offer);
        }
    };

    private void startSharingFromFriend(int offer) {
        // The offer is passed as a string; only a successful load leads anywhere, and a failed
        // load does nothing.
        Nativeo.getInstance(this, true).loadAd("YOUR_NATIVEO_PLACEMENT_ID", new AdCallback() {
            @Override
            public void adLoaded(@NonNull NativeAd<?> nativeAd) {
                TimerTools.startSharingLoadingTimer();
                Intent intent = new Intent(HomeActivity.this, MessageActivity.class);
                intent.putExtra("extra_message_type", "sharing_from_friend");
                intent.putExtra("feed_offer", nativeAd.getOffer());
                // Request code 1 is the one onActivityResult reacts to.
                startActivityForResult(intent, 1);
            }

            @Override
            public void loadFailed() {
            }
        }, String.valueOf(offer), "taldavia");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returns true so the menu is shown; no items are added here.
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReferrerReceived);
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; result is null when onCreate went to the splash
        // screen.
        if (result != null && result.isDrawerOpen())
            result.closeDrawer();
        else
            super.onBackPressed();
    }

    void processFirstLaunch() {
        // A stored 0 means no date yet, so the first launch date is written once and kept
        // afterwards.
        if (generalPreferences.getFirstLaunchDate() == 0) {
            generalPreferences.setFirstLaunchDate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so snackbar broadcasts are handled only
        // while the activity is in the foreground.
        broadcast.registerReceiver(snackbarReceiver, new IntentFilter("snackbar"));
        GoogleAnalyticsTools.sendScreenViewEvent("HomeActivity");
        // After registering, fetchSnackbar shows the best of the snackbars stored while the
        // activity was away.
        fetchSnackbar();
    }

    @Override
    protected void onPause() {
        broadcast.unregisterReceiver(snackbarReceiver);
        super.onPause();
    }

    @Override
    public void essentialSnackbarPressed() {

    }

    @Override
    public void reengagementSnackbarPressed() {

    }

    @Override
    public void messageSnackbarPressed() {

    }

    @Override
    public void defaultSnackbarPressed(SnackbarModel model) {
        // This activity is both the context and the callback, so routed deeplinks can come back
        // through launchAction.
        DeeplinkRooter.route(model.link, this, this);
    }

    @Override
    public void giftSnackbarPressed() {

    }

    @Override
    public void dismissSnackbar() {
        // Only dismisses; the bar reference stays set, and onDismissed clears the type and resets
        // the priority.
        if (snackbar.bar != null) {
            snackbar.bar.dismiss();
        }
    }

    @Override
    public void dismissSnackbar(SnackbarType typeSnackbar) {
        // Dismisses only when the bar on screen has exactly the requested type.
        if (snackbar.bar != null && snackbar.type != null && snackbar.type == typeSnackbar) {
            dismissSnackbar();
        }
    }

    @Override
    public void fetchSnackbar() {
        // The first model is the starting pick and is not filtered; later ones replace it when
        // they pass filterPriority and their priority is greater than or equal. For example, with
        // priorities 2, 5 and 5 and a threshold of 1, the third is chosen.
        List<SnackbarModel> snackbarModels = SnackbarModel.listAll(SnackbarModel.class);
        Timber.d("SnackBar Size", String.valueOf(snackbarModels.size()));
        if (snackbarModels.size() != 0) {
            SnackbarModel mostPrioritary = snackbarModels.get(0);
            for (int i = 1; i < snackbarModels.size(); i++) {
                SnackbarModel m = snackbarModels.get(i);
                if (filterPriority(m) && mostPrioritary.priority <= m.priority) {
                    mostPrioritary = m;
                }
            }
            snackbarPresenter.showSnackbar(mostPrioritary);
            // Every stored model is deleted, whether or not it was chosen.
            SnackbarModel.deleteAll(SnackbarModel.class);
        }
    }

    @Override
    public void displaySnackbar(final SnackbarModel snackbarModel) {
        // When fromRessources is set, message holds a string resource name. An unknown name
        // resolves to 0, getString then throws, and the message becomes null, so nothing is shown.
        if (snackbarModel.fromRessources) {
            try {
                snackbarModel.message = getString(getResources().getIdentifier(snackbarModel.message, "string", getPackageName()));
            } catch (Exception e) {
                snackbarModel.message = null;
            }
        }
        if (snackbarModel.message != null) {
            final SnackbarType type = snackbarModel.getTypeSnackbar();
            int imageRes = R.drawable.snackbar_message_illustration;
            try {
                // getIdentifier returns 0 for an unknown icon name, which the check below turns
                // back into the default illustration.
                imageRes = getResources().getIdentifier(snackbarModel.icon, "drawable", getPackageName());
            } catch (Exception e) { //NOSONAR
            }
            if (imageRes == 0)
                imageRes = R.drawable.snackbar_message_illustration;

            // LENGTH_INDEFINITE keeps the bar up until it is dismissed or replaced.
            snackbar.bar = Snackbar
                    .make(findViewById(R.id.rootLayout), snackbarModel.message,
                            Snackbar.LENGTH_INDEFINITE);
            initClickListener(snackbarModel);
            snackbar.bar.setActionTextColor(Color.WHITE);
            initCustomSnackbar(imageRes);
            // onShown stores the bar's type and priority in the holder, which raises the threshold
            // for later snackbars; onDismissed resets priority to 1 and clicked to false.
            snackbar.bar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    if (HomeActivity.this.snackbar.bar != null) {
                        super.onDismissed(snackbar, event);
                        HomeActivity.this.snackbar.type = null;
                    }
                    HomeActivity.this.snackbar.priority = 1;
                    HomeActivity.this.snackbar.clicked = false;
                }

                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                    HomeActivity.this.snackbar.type = type;
                    HomeActivity.this.snackbar.priority = snackbarModel.priority;
                    HomeActivity.this.snackbar.bar = snackbar;
                }
            });
            snackbar.bar.show();
        }
    }

    /**
     * Passes when the model's priority is at least the holder's priority. For example, with a bar
     * of priority 3 on screen, priority 2 fails and priority 3 passes; after a dismissal, anything
     * of 1 or more passes.
     */
    private boolean filterPriority(SnackbarModel snackbarModel) {
        boolean isPriority = true;
        if (snackbarModel.priority >= snackbar.priority) {
            Timber.d("snackbar %s prioritary", snackbarModel.id_name);
        } else {
            Timber.d("snackbar %s not prioritary enough", snackbarModel.id_name);
            isPriority = false;
        }
        return isPriority;
    }

    /**
     * The snackbar view (Snackbar.SnackbarLayout) holds a LinearLayout with snackbar_action and
     * snackbar_text children.
     * The illustration is inserted at index 0, before the text.
     */
    private void initCustomSnackbar(int imageRes) {
        // The first child of the SnackbarLayout is the content row that holds the text and the
        // action button.
        LinearLayout snackbarContent = (LinearLayout) ((Snackbar.SnackbarLayout) snackbar.bar.getView()).getChildAt(0);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(imageRes);
        snackbarContent.addView(imageView, 0);
        snackbarContent.setBackgroundColor(getResources().getColor(R.color.snackbar_red_color));
        Button baction = (Button) snackbarContent.findViewById(R.id.snackbar_action);
        TextView btext = (TextView) snackbarContent.findViewById(R.id.snackbar_text);
        baction.setBackgroundColor(getResources().getColor(R.color.snackbar_red_color));
        // Padding is zeroed on the row, the button and the text, and only the explicit margins and
        // button padding below are kept.
        ViewCompat.setPaddingRelative(snackbarContent, 0, 0, 0, 0);
        ViewCompat.setPaddingRelative(baction, 0, 0, 0, 0);
        ViewCompat.setPaddingRelative(btext, 0, 0, 0, 0);

        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Gives the illustration 8dp on each side, converted to pixels for this screen.
        imageLayoutParams.setMargins(com.taldavia.core.tools.UITools.dpToPx(this, 8), 0, com.taldavia.core.tools.UITools.dpToPx(this, 8), 0);
        imageView.setLayoutParams(imageLayoutParams);
        LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) baction.getLayoutParams();
        buttonLayoutParams.setMargins(0, 0, 0, 0);
        baction.setMinWidth(0);
        baction.setMinimumWidth(0);
        baction.setLayoutParams(buttonLayoutParams);
        LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) btext.getLayoutParams();
        textLayoutParams.setMargins(0, 0, 0, 0);
        btext.setLayoutParams(textLayoutParams);
        // Removes the bar's own margins inside its CoordinatorLayout parent so it spans the full
        // width.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) snackbar.bar.getView().getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        snackbar.bar.getView().setLayoutParams(layoutParams);
        baction.setPadding(com.taldavia.core.tools.UITools.dpToPx(this, 18), 0, com.taldavia.core.tools.UITools.dpToPx(this, 30), 0);
        baction.setTypeface(baction.getTypeface(), Typeface.BOLD);
        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
    }

    /**
     * The button reads "Go" when a model is given and "OK" otherwise. It is made non-clickable so
     * that taps pass to the whole bar, whose listener marks the bar as clicked and hands the model
     * to the presenter.
     */
    private void initClickListener(final SnackbarModel model) {
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.bar.getView();
        Button actionButton = (Button) snackbarLayout.findViewById(R.id.snackbar_action);
        actionButton.setVisibility(View.VISIBLE);
        if (model != null) {
            actionButton.setText("Go");
        } else {
            actionButton.setText("OK");
        }
        actionButton.setClickable(false);
        snackbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.clicked = true;
                if (model != null) {
                    snackbarPresenter.snackbarButtonWithTypeClicked(model);
                }
            }
        });
    }

    /**
     * Shows the parcelled model only if it passes the current priority threshold, but deletes its
     * stored copy whenever it has an id, even when it is not shown.
     */
    private final BroadcastReceiver snackbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            SnackbarModel model = data.getParcelableExtra("snackbar");
            if (model != null) {
                if (filterPriority(model)) {
                    snackbarPresenter.showSnackbar(model);
                }
                if (model.getId() != null) {
                    model.delete();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from startSharingFromFriend; RESULT_OK reopens HomeActivity and
        // finishes this instance, and any other result is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("AbstractStandardOffer onActivityResult: from MessageActivity shareFromFriend");
                Intent i = new Intent(this, HomeActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    @Override
    public void launchAction(Map<String, String> params) {

    }
}
