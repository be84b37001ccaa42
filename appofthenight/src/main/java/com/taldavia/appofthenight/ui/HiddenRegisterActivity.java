/*
 * Invisible activity that moves its task to the background and makes sure a GCM registration id
 * exists. If one is already stored it finishes at once; otherwise it starts the GCMTools
 * registration task and finishes once that task completes.
 */
package com.taldavia.appofthenight.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.taldavia.appofthenight.tools.GCMTools;
import com.taldavia.core.preferences.GeneralPreferences;

import timber.log.Timber;

/**
 * @brief Activity to register a new GCM registration id
 */
public class HiddenRegisterActivity extends Activity {

    GeneralPreferences generalPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Passing true moves the task to the back even when this activity is not its root, so the
        // user does not see this screen.
        moveTaskToBack(true);
        generalPreferences = new GeneralPreferences(this);

        String regId = generalPreferences.getGcmRegistrationId();

        if (!TextUtils.isEmpty(regId)) {
            Timber.e("gcm", "already register");
            finish();
        }else {
            // continueWithTask runs the continuation whether registration succeeds or fails, so
            // the activity finishes in both cases.
            GCMTools.registerGCMTask(this).continueWithTask(new Continuation<String, Task<Void>>() {
                @Override
                public Task<Void> then(Task<String> task) throws Exception {
                    finish();
                    return null;
                }
            });
        }
    }

}
