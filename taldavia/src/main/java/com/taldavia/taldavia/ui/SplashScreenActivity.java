/*
 * Runs app startup behind a splash screen: it starts ad-tracking setup (reading the Google
 * advertising ID on a background thread) and three A/B-test variation requests, then fetches the
 * offer feed, and finally opens HomeActivity with that feed. Every asynchronous step reports back
 * by calling runningTaskDispatcher, which reads the shared boolean flags and starts whatever step
 * is now allowed. Any failure sets hasProblem, and the next dispatcher call switches to the
 * no-connection layout, whose reconnect button clears the flags and starts the sequence again.
 * Alongside this, a GoogleApiClient reports App Invite conversions once connected, and a local
 * deep-link receiver is registered only between onStart and onStop.
 */
package com.taldavia.taldavia.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import bolts.AppLinks;

import com.adjust.sdk.Adjust;
import com.taldavia.taldavia.AppController;
import com.taldavia.taldavia.Constants;
import com.taldavia.taldavia.R;
import com.taldavia.taldavia.extensions.abTest.ABTestAutoOpenWrapper;
import com.taldavia.taldavia.extensions.abTest.ABTestCtaWordingWrapper;
import com.taldavia.taldavia.extensions.abTest.ABTestDescriptionWrapper;
import com.taldavia.taldavia.extensions.abTest.ABTestWrapper;
import com.taldavia.taldavia.model.offers.FeedOffer;
import com.taldavia.taldavia.model.offers.StandardOffer;
import com.taldavia.taldavia.network.NetworkController;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.core.tools.DateTools;
import com.taldavia.taldavia.tools.EventLogger;
import com.taldavia.taldavia.tools.ExceptionsTools;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.taldavia.taldavia.tools.NetworkTools;
import com.taldavia.core.tools.TimerTools;
import com.taldavia.core.tools.UITools;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * Implements the GoogleApiClient callbacks so that the auto-managed client built in onCreate can
 * call back here on connection success, suspension or failure.
 */
public class SplashScreenActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Boolean intent extra that, when true, makes onCreate log the push-notification-opened event.
	 */
	private static final String INTENT_NOTIFICATION_OPEN = "intent_notification_open";
	/**
	 * Assigned synchronously in initAdsSDK, which onCreate reaches through runningTaskDispatcher,
	 * so it is already set when onResume and onPause use it.
	 */
	public MobileAppTracker mobileAppTracker;
	Toolbar mActionBar;
	/**
	 * Loading dialog shown by the reconnect button; it is dismissed either when the feed succeeds
	 * or when the error screen appears again.
	 */
	DialogFragment loadingDialog;
	View splashScreen;
	View noConnectionLayout;
	private boolean isAbTested;
	private BroadcastReceiver mDeepLinkReceiver;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Progress flags read by runningTaskDispatcher: each "Started" flag stops a step from being
	 * launched twice, and the ads "Finished" flag is one of the conditions for starting the feed
	 * fetch.
	 */
	private boolean isAdsSDKStarted = false;
	private boolean isAdsSDKFinished = false;
	private boolean hasProblem = false;
	private boolean isTaplyticsStarted;
	private boolean isNetworkFeedFetcherStarted;
	private boolean isNetworkFeedFetcherFinished;
	private boolean isNetworkFeedFetcherFetched;
	private Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for onConnected, which reports an invitation only when this is null.
		this.savedInstanceState = savedInstanceState;
		setContentView(R.layout.splashscreen_progress);
		UITools.lockScreenRotation(this);
		splashScreen = findViewById(R.id.splashscreen_progress);
		noConnectionLayout = findViewById(R.id.no_connection_layout);
		// The timer started here is stopped in endSplashscreenLoading, and the elapsed value is
		// sent as the splash loading time.
		TimerTools.startSplashScreenTimer();

		//Permet d'avoir le hashkey de l'application.
		AndroidTools.getHashKey(this);
		// The three checks below only log how the app was opened (deep link, push notification,
		// Facebook app link) and do not change the startup flow.
		if (getIntent() != null && getIntent().getData() != null) {
			GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_OPEN_DEEPLINK, getIntent().getDataString());
		}
		if (getIntent() != null && getIntent().getBooleanExtra(INTENT_NOTIFICATION_OPEN, false)) {
			GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_PUSH_NOTIFICATION_OPENED, "");
		}
		if (getIntent() != null && AppLinks.getTargetUrlFromInboundIntent(this, getIntent()) != null) {

			GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_OPEN_FROM_FACEBOOK_INVITE, "");
		}
		isAbTested = getResources().getBoolean(R.bool.is_abtested);
		GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_SPLASHSCREEN_VISIBLE, "");

		// Must come before runningTaskDispatcher below, because initFeedFetch reads feedServer and
		// feedAddress from this object.
		AppController.getInstance().networkUrl = new AppController.NetworkUrl(this);
		// Create an auto-managed GoogleApiClient with access to App Invites.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.enableAutoManage(this, 0, this)
				.addApi(AppInvite.API)
				.build();

		checkAppInvite(savedInstanceState);
		// First dispatcher pass: it starts ad setup and the A/B requests, and each later async
		// callback calls the dispatcher again.
		runningTaskDispatcher();
	}

	private void checkAppInvite(Bundle savedInstanceState) {
		// Check if savedInstanceState is null, otherwise a configuration change may have occurred.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (AppInviteReferral.hasReferral(intent)) {
			}
		}
	}

	// Register DeepLink BroadcastReceiver
	private void registerDeepLinkReceiver() {
		// Create local BroadcastReceiver instance
		mDeepLinkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (AppInviteReferral.hasReferral(intent)) {
				}
			}
		};

		// Create a new IntentFilter and add the deep-link action
		IntentFilter intentFilter = new IntentFilter(getString(R.string.action_deep_link));

		// Register BroadcastReceiver to LocalBroadcastManager
		LocalBroadcastManager.getInstance(this).registerReceiver(mDeepLinkReceiver, intentFilter);
	}

	/**
	 * Paired with registerDeepLinkReceiver in onStart; the null check covers an onStop that runs
	 * before any receiver was created.
	 */
	private void unregisterDeepLinkReceiver() {
		// Unregister BroadcastReceiver from LocalBroadcastManager
		if (mDeepLinkReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeepLinkReceiver);
		}
	}

	/**
	 * Does nothing when the referral carries no invitation ID or an empty one; otherwise it marks
	 * an install only for Play Store opens and always records the conversion.
	 */
	private void updateInvitationStatus(Intent intent) {
		String invitationId = AppInviteReferral.getInvitationId(intent);
		if (invitationId != null && !invitationId.equals("")) {
			if (AppInviteReferral.isOpenedFromPlayStore(intent)) {
				AppInvite.AppInviteApi.updateInvitationOnInstall(mGoogleApiClient, invitationId);
			}
			AppInvite.AppInviteApi.convertInvitation(mGoogleApiClient, invitationId);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Only reports the invitation on a fresh launch, not when restored from a saved state.
		if (getIntent() != null && savedInstanceState == null) {
			updateInvitationStatus(getIntent());
			// Set so the invitation is reported only once per launch, even if the client
			// reconnects.
			savedInstanceState = new Bundle();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// An unresolvable error has occurred and Google APIs (including Invitations) will not
		// be available.
		if (connectionResult.getErrorCode() == 16) {
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so deep-link broadcasts are only received
		// while the activity is visible; each onStart creates a new receiver instance.
		registerDeepLinkReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();

		unregisterDeepLinkReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mesure de l'ouverture de l'application et de ses sources de référence.
		GoogleAnalyticsTools.sendScreenViewEvent("HomeActivity");
		// Relies on mobileAppTracker having been set by initAdsSDK during onCreate; the
		// onResume/onPause calls to AppEventsLogger and Adjust are kept in matching pairs.
		mobileAppTracker.setReferralSources(this);
		mobileAppTracker.measureSession();

		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
		Adjust.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this, getResources().getString(R.string.facebook_app_id));
		Adjust.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases drawables from both root layouts so the finished splash does not keep its
		// images in memory.
		UITools.unbindDrawables(splashScreen);
		UITools.unbindDrawables(noConnectionLayout);
	}

	/**
	 * Synchronized because it is called from the UI thread, the advertising-ID thread and the A/B
	 * and network callbacks, so that two concurrent calls cannot both pass the
	 * isNetworkFeedFetcherStarted check. Example: ad ID returns first, so ads are finished but
	 * variations are not and nothing happens; the last of the three variation callbacks then finds
	 * every condition true and starts the single feed fetch.
	 */
	protected synchronized void runningTaskDispatcher() {
		// Once hasProblem is set, no new step is started; the error UI is posted to the UI thread
		// because callers may be on background threads.
		if (hasProblem) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showErrorScreen();
				}
			});

		} else {
			if (!isAdsSDKStarted) initAdsSDK();
			if (!isTaplyticsStarted) initTaplytics();
			// Dès que Taplytics et Adsdk est fini alors on lance le fetch del'application
			if (isAdsSDKFinished && isTaplyticsFinished() && !isNetworkFeedFetcherStarted) {
				// Set before calling initFeedFetch so that a second dispatcher call arriving
				// during the fetch does not start another one.
				isNetworkFeedFetcherStarted = true;
				initFeedFetch();
			}
		}
	}

	/**
	 * True only when all three A/B wrappers report a loaded variation; the feed fetch waits for
	 * this.
	 */
	private boolean isTaplyticsFinished() {
		return ABTestAutoOpenWrapper.isVariationLoaded() &&
				ABTestDescriptionWrapper.isVariationLoaded() &&
				ABTestCtaWordingWrapper.isVariationLoaded();
	}

	/**
	 * Replaces the splash with the no-connection layout and the toolbar; it can be shown more than
	 * once, each time after a failed retry.
	 */
	private void showErrorScreen() {
		splashScreen.setVisibility(View.GONE);
		// Let's set the toolbar
		mActionBar = (Toolbar) findViewById(R.id.toolbar_actionbar);

		if (mActionBar != null) {
			mActionBar.setTitle(getString(R.string.app_name));
		}
		setSupportActionBar(mActionBar);
		//EndLoading
		if (loadingDialog != null) loadingDialog.dismiss();
		noConnectionLayout.setVisibility(View.VISIBLE);
		Button reconnect = (Button) findViewById(R.id.button_reconnect);
		reconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets every step flag so the next dispatcher pass starts ad setup and the A/B
				// requests again from scratch; hasProblem must be cleared or the dispatcher would
				// go straight back to this screen.
				isAdsSDKStarted = false;
				isAdsSDKFinished = false;
				isNetworkFeedFetcherStarted = false;
				isNetworkFeedFetcherFinished = false;
				isNetworkFeedFetcherFetched = false;
				isTaplyticsStarted = false;
				hasProblem = false;

				loadingDialog = UITools.showLoadingDialogFragment(getSupportFragmentManager(), "");
				runningTaskDispatcher();
			}
		});
	}

	/**
	 * Marks the step as started at once, and only the background thread sets isAdsSDKFinished, so
	 * the feed fetch waits for the advertising-ID lookup.
	 */
	public void initAdsSDK() {
		isAdsSDKStarted = true;
		//------------------------------------------------------------------------------------------
		// Initialisation de MobileTracker, Permet de récupérer les convertions de pubs.
		//------------------------------------------------------------------------------------------
		mobileAppTracker = EventLogger.getMAT(this);

		// Les utilisateurs existants sont automatiquement indiqués dans la base si on retrouve une valeur.
		Long date_firstLaunch = GeneralPreferences.getFirstLaunchDate(this);
		// A stored first-launch date other than 0 means the app has run before, so the tracker is
		// told this is an existing user.
		if (date_firstLaunch != 0) mobileAppTracker.setExistingUser(true);

		// Il faut récupérer sur un thread l'information de l'ID Google.
		new Thread(new Runnable() {
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					// This lookup blocks, so it runs on the new thread rather than on the UI
					// thread.
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					final String googleAdId = adInfo.getId();
					final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
					mobileAppTracker.setGoogleAdvertisingId(googleAdId, isLAT);
					GeneralPreferences.setGoogleAdId(getApplicationContext(), googleAdId);
					GeneralPreferences.setLimitAdTracking(getApplicationContext(), isLAT);
					isAdsSDKFinished = true;
					runningTaskDispatcher();
				} catch (IOException e) {
					isAdsSDKFinished = true;
					runningTaskDispatcher();
				} catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
					// Play Services being missing or needing repair blocks startup: the Google
					// error dialog is shown and hasProblem routes the dispatcher to the error
					// screen without setting isAdsSDKFinished.
					runOnUiThread(new Runnable() {
						public void run() {
							int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SplashScreenActivity.this);
							Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, SplashScreenActivity.this, 1);
							errorDialog.show();
						}
					});
					Crashlytics.logException(new ExceptionsTools.NetworkException("initAdsSDK"));
					hasProblem = true;
					showNetworkError(1);
					runningTaskDispatcher();
				}
			}
		}).start();

	}

	// initialisation de taplytics. (AB Testing)
	private void initTaplytics() {
		// Sends three independent variation requests, each of whose callbacks re-runs the
		// dispatcher; isTaplyticsFinished decides when all three are in.
		isTaplyticsStarted = true;
		ABTestWrapper.getVariations(new ABTestDescriptionWrapper.OnVariationLoaded() {
			@Override
			public void onVariationLoaded() {
				runningTaskDispatcher();

			}
		});

		ABTestWrapper.getAutoOpenVariations(getApplicationContext(), new ABTestAutoOpenWrapper.OnVariationLoaded() {
			@Override
			public void onVariationLoaded() {
				runningTaskDispatcher();
			}
		});

		ABTestWrapper.getCtaWordingVariations(new ABTestCtaWordingWrapper.OnVariationLoaded() {
			@Override
			public void onVariationLoaded() {
				runningTaskDispatcher();
			}
		});
	}

	// Le feed fetch s'assure qu'il y a internet, la connexion avec le serveur. Si tout va bien. Le feed fetch est lancé et
	// lorsque le feed fetch à réussi. L'application lance la HomeActivity (qui affiche la liste).
	protected void initFeedFetch() {
		//On test la connexion.
		try {
			// Runs on whichever thread called the dispatcher, and checks the device network and
			// then the feed server host before requesting the feed; each failure branch uses its
			// own showNetworkError code (4 to 6).
			if (NetworkTools.isNetworkAvailable(this)) {
				if (NetworkTools.isHostReacheable(new URL(AppController.getInstance().networkUrl.feedServer))) {
					NetworkController.feedFetchRequest(this, AppController.getInstance().networkUrl.feedAddress,
							new NetworkController.NetworkCallback<FeedOffer>() {
								@Override
								public void onSuccess(FeedOffer response) {
									// The properties are saved and the offers are queued for
									// storage before startHomeActivity checks the response, so
									// they are kept even when that check then fails.
									storeTrackingProperties(response.getTracking_properties());
									storeOffersInDatabase(response.getApps());
									// Stops the loading timer before the response is validated, so
									// the time is reported even if startHomeActivity then shows
									// the error screen.
									endSplashscreenLoading();
									isNetworkFeedFetcherFetched = true;
									// The auto-open variation from the server is applied only when
									// tracking properties are present.
									if (response.getTracking_properties() != null)
										ABTestWrapper.setAutoOpenVariations(getApplicationContext(), response.getTracking_properties().getAbTestAutoOpen());
									startHomeActivity(response);
								}

								@Override
								public void onError() {
									// A failed request uses code 3 and goes to the error screen
									// through the dispatcher.
									hasProblem = true;
									showNetworkError(3);
									Crashlytics.logException(new ExceptionsTools.NetworkException("FeedFetch error"));
									runningTaskDispatcher();
								}
							});
				} else {
					Crashlytics.logException(new ExceptionsTools.NetworkException("Host unreachable"));
					hasProblem = true;
					showNetworkError(4);
					runningTaskDispatcher();
				}
			} else {
				Crashlytics.logException(new ExceptionsTools.NetworkException("Network not available"));
				hasProblem = true;
				showNetworkError(5);
				runningTaskDispatcher();
			}
		} catch (MalformedURLException e) {
			hasProblem = true;
			showNetworkError(6);
			Crashlytics.logException(new ExceptionsTools.NetworkException("Url Malformated"));
			runningTaskDispatcher();
		}
	}

	protected void showNetworkError(int errorCode) {
	}

	// Les offres sont stockés en base de données
	private void storeOffersInDatabase(final List<StandardOffer> offers) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on its own thread so database writes stay off the caller's thread; a null
				// list skips both the upsert and the cleanup.
				if (offers != null) {
					for (StandardOffer offer : offers) {
						// Updates the existing row that has the same package name by copying the
						// new content into it, and inserts the offer only when no row matches,
						// which avoids duplicates.
						StandardOffer o = StandardOffer.findByPackageName(offer.getBundleName());
						if (o != null) {
							o.copyContent(offer);
							o.save();
						} else {
							offer.save();
						}
					}
					// On supprime de la database les offres terminées depuis plus de 20 jours.
					long actual = new Date().getTime();
					// The cutoff is now minus LIMIT_DAYS_OLD_OFFERS days in milliseconds, divided
					// by 1000, so ending_time is compared in seconds; for example, a cutoff of
					// 1,000,000,000,000 ms is passed as "1000000000".
					StandardOffer.deleteAll(StandardOffer.class, "ending_time < ?",
							"" + (DateTools.addDaysToTimestamp(actual, -Constants.LIMIT_DAYS_OLD_OFFERS) / 1000));
				}
			}
		}).start();
	}

	/**
	 * Stores the feed's tracking properties as a JSON string using Jackson; if serialization
	 * fails, the error is only printed and the stored preference is left unchanged.
	 */
	private void storeTrackingProperties(final FeedOffer.Properties properties) {
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			GeneralPreferences.setTrackingProperties(this, objectMapper.writeValueAsString(properties));
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

	}

	// l'application cessent d'afficher le splashscreen.
	private void endSplashscreenLoading() {
		// Dismissing the dialog is posted to the UI thread because the feed callback may run
		// elsewhere; the analytics calls that follow run on the calling thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UITools.dismissDialogFragment(loadingDialog);
			}
		});
		//[ANALYTICS]
		GoogleAnalyticsTools.sendTimerEvent("Splashscreen", "loading", "", TimerTools.stopSplashScreenTimer());
		GoogleAnalyticsTools.sendEvent("", EventLogger.EVENT_SPLASHSCREEN_GONE, "");
		//[ANALYTICS]
	}


	//Ouverture de la HomeActivity (affichate de la liste du catalogue).
	private void startHomeActivity(FeedOffer feedOffer) {
		// Opens HomeActivity only when the feed has at least one app and tracking properties; an
		// empty app list or missing properties counts as a failure with code 7.
		if (feedOffer != null && feedOffer.getApps() != null && feedOffer.getApps().size() > 0 && feedOffer.getTracking_properties() != null) {
			GeneralPreferences.setIsAutoOpenActivated(getApplicationContext(), feedOffer.getTracking_properties().isAutoOpenActivated());
			Intent homeIntent = new Intent(this, HomeActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The whole FeedOffer travels in the intent, so HomeActivity receives the list without
			// fetching it again.
			homeIntent.putExtra(HomeActivity.EXTRA_FEED_OFFER, feedOffer);
			startActivity(homeIntent);
			// Finishing removes the splash from the back stack, so Back from HomeActivity does not
			// return to it.
			finish();
		} else {
			// Goes to the same error path as network failures, so the reconnect button reruns the
			// whole startup sequence.
			Crashlytics.logException(new ExceptionsTools.NetworkException("Process Feed Fetch"));
			hasProblem = true;
			showNetworkError(7);
			runningTaskDispatcher();
		}
	}
}
