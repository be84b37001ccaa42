/*
 * Registers a test launcher activity, saves the default uncaught exception handler, sets up core,
 * stores an advertising id and installs InterventionModule. It then presses CrashActivity's two
 * buttons. Restart must start the launcher in a cleared task, finish the crash screen and ask the
 * library to end the process, which the shadow only records. The bug report must start nothing
 * when no mail app exists. With a mail app, it must address support and send a text holding the
 * advertising id, the package, where it was sent from and the stack trace taken from the library's
 * extra.
 */
package com.taldavia.intervention;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.taldavia.core.CoreModule;
import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.intervention.ui.CrashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crash screen that InterventionModule installs: it restarts the app at its launcher, or sends
 * the crash to support by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashScreenTest.ShadowCrashLibrary.class, instrumentedPackages = "cat.ereza.customactivityoncrash")
public class CrashScreenTest {

    /** The crash library ends the process after a restart; here it only notes it. */
    @Implements(CustomActivityOnCrash.class)
    public static class ShadowCrashLibrary {
        /**
         * Static like the shadowed method, so the test can read it after the click.
         */
        static boolean killed;

        @Implementation
        protected static void killCurrentProcess() {
            killed = true;
        }
    }

    /**
     * The activity the restart is expected to find as the app's launcher.
     */
    public static class Launcher extends Activity {
    }

    private Application app;
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, Launcher.class);
        // Both the activity and a MAIN plus LAUNCHER filter are needed before the package manager
        // resolves it as the launcher.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Saved before InterventionModule.init replaces it, so tearDown can put it back.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        CoreModule.init(app);
        // The advertising id that the bug report text must begin with.
        new GeneralPreferences(app).setGoogleAdId("gaid-1");
        InterventionModule.init(app);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler); // the one the crash library installed would end the test JVM
    }

    @Test
    public void restartOpensTheLauncherAgain() {
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class).setup().get();
        Button restart = (Button) crash.findViewById(R.id.restartButton);
        // The label is crash_open filled in with the app name.
        assertEquals(app.getString(R.string.crash_open, app.getString(R.string.app_name)), restart.getText().toString());

        restart.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
        // Tested as a bit mask because the intent may carry other flags as well.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(crash.isFinishing());
        assertTrue(ShadowCrashLibrary.killed);
    }

    @Test
    public void bugReportMailsTheCrash() {
        // The library's stack trace extra; its value must end the mail text.
        Intent intent = new Intent(app, CrashActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: boom");
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        Button notifyBug = (Button) crash.findViewById(R.id.notifyBugButton);

        notifyBug.performClick(); // no mail app: nothing starts
        assertNull(shadowOf(app).getNextStartedActivity());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // Resolving a SENDTO intent on "mailto:" is what makes a mail app available to the crash
        // screen.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        notifyBug.performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{app.getString(R.string.email_support_to)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the message shows the whole body if the check fails.
        assertTrue(text, text.startsWith("Advertising id: gaid-1\nApp: " + app.getPackageName()));
        assertTrue(text, text.endsWith("Sent from: CRASH_ACTIVITY\n\njava.lang.IllegalStateException: boom"));
    }
}
