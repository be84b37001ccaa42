/*
 * Tutorial screen built on AppIntro that, when closed by skip, done or back, may open the home
 * screen once and then always finishes. On creation it listens on the in-process local broadcast
 * manager for install-referrer intents; each one received stores the parsed referrer value and
 * starts a sharing timer, and onDestroy removes that listener. The preferences object is created
 * in init, and close() depends on it being set by then.
 */
package com.taldavia.appofthenight.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.taldavia.appofthenight.tools.TimerTools;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.tracking.GoogleAnalyticsTools;
import com.github.paolorotolo.appintro.AppIntro;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AbstractTutorialActivity extends AppIntro implements ExtraIntentParameter {

    // Preferences
    private GeneralPreferences generalPreferences;
    /**
     * Value read from the install referrer, -1 until one is received
     */
    private int init_offer_shared = -1;

    @Override
    public void init(Bundle savedInstanceState) {
        generalPreferences = new GeneralPreferences(this);
    }

    /**
     * Needed to change typeface
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The referrer receiver is registered after the superclass setup, on the local broadcast
        // manager, so it only gets intents sent within this app process; onDestroy holds the
        // matching unregister.
        super.onCreate(savedInstanceState);

        // INSTALL_REFERRER
        LocalBroadcastManager.getInstance(this).registerReceiver(mReferrerReceived, new IntentFilter("com.android.vending.INSTALL_REFERRER"));

    }


    @Override
    public void onSkipPressed() {
        // Skip, done and back all go through close(), so back leaves the whole tutorial instead of
        // returning to a previous slide.
        close();
    }

    @Override
    public void onDonePressed() {
        close();
    }

    @Override
    public void onBackPressed() {
        close();
    }


    /**
     * The home screen opens only when the launching intent had extras and the tutorial flag is
     * still unset; finish() runs in every case, so without extras or on a later showing the
     * tutorial just closes.
     */
    private void close() {
        // Open the home screen the first time the tutorial is shown
        if (getIntent().getExtras() != null && !generalPreferences.isTutorialAlreadyShown()) {
            Log.d("TutorialActivity", "Tutorial not already shown");
            Intent i = new Intent(this, HomeActivity.class);
            // The flag is stored before the home screen starts, so a second close of any tutorial
            // will not open the home screen again.
            generalPreferences.setTutorialAlreadyShown(true);
            // Copies all extras of the launching intent onto the home intent so it gets the same
            // parameters.
            i.putExtras(getIntent());
            startActivity(i);
        }
        finish();
    }

    private BroadcastReceiver mReferrerReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Test referral Tuto", "Referral : %s", System.currentTimeMillis());
            Timber.d("Test referral", "Data : %s", intent.getExtras().toString());
            // Replaces the initial -1 with the value parsed from the received referrer intent.
            init_offer_shared = AndroidTools.getInstallReferrer(intent);
            Timber.d("Test referral %s", init_offer_shared);
            TimerTools.startSharingLoadingTimer();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsTools.sendScreenViewEvent("TutorialActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the local broadcast manager from holding the receiver, and
        // through it this activity, after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReferrerReceived);
        super.onDestroy();
    }
}
