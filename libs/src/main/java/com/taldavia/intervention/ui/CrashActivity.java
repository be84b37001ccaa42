/*
 * Error screen shown after a crash, offering to restart the app or email the crash to support.
 * `onCreate` first initialises Core, Network and Tracking from the application so that
 * `EmailTools` and the preferences it reads can work here. The restart button relaunches the
 * restart class that InterventionModule registered, or closes the app when none is set. The report
 * button sends the stack trace carried by this screen's launching intent.
 */
package com.taldavia.intervention.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.taldavia.core.CoreModule;
import com.taldavia.intervention.R;
import com.taldavia.intervention.tools.EmailTools;
import com.taldavia.network.NetworkInitProvider;
import com.taldavia.tracking.TrackingInitProvider;

/*
  CrashActivity showed on every crash
  Trigger an email (with EmailTools) and init Singleton from current activity
 */
public class CrashActivity extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_layout);

        //Init Core with application, then Network and Tracking
        CoreModule.init(getApplication());
        NetworkInitProvider.init(getApplication(), getApplicationInfo());
        TrackingInitProvider.init(getApplication(), getApplicationInfo());

        Button restartButton = (Button) findViewById(R.id.restartButton);
        Button notifyBugButton = (Button) findViewById(R.id.notifyBugButton);

        // Label the restart button with the application name
        restartButton.setText(getString(R.string.crash_open, getString(R.string.app_name)));

        // Listeners are attached only to buttons found in `crash_layout`.
        if (restartButton != null) {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    restartApplication();
                }
            });
        }

        if (notifyBugButton != null) {
            notifyBugButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    notifyBug();
                }
            });
        }
    }


    private void restartApplication() {

        // Both values come from what InterventionModule set when it installed the handler.
        final Class<? extends Activity> restartActivityClass = CustomActivityOnCrash.getRestartActivityClass();
        final CustomActivityOnCrash.EventListener eventListener = CustomActivityOnCrash.getEventListener();

        // With no restart class registered, the app is closed instead of relaunched, and the
        // listener still receives the event.
        if (restartActivityClass != null) {
            Intent intent = new Intent(this, restartActivityClass);
            CustomActivityOnCrash.restartApplicationWithIntent(CrashActivity.this, intent, eventListener);
        }
        else {
            CustomActivityOnCrash.closeApplication(CrashActivity.this, eventListener);
        }
    }

    // Sends the crash stack trace to the support by email
    private void notifyBug() {

        // Passing a null offer with CRASH_ACTIVITY makes EmailTools load the latest shown offer
        // from preferences.
        EmailTools.sendEmailSupport(this, CustomActivityOnCrash.getStackTraceFromIntent(getIntent()), EmailTools.CRASH_ACTIVITY, null);
    }
}
