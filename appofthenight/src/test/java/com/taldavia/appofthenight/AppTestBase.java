/*
 * Shared harness for the app's Robolectric tests. Once per test class it copies ../stubs/data into
 * a temporary directory and serves that copy from a BackendServer, so tests can read or rename the
 * files without touching the source. Before each test it resets state that survives from one test
 * to the next in the same JVM, and it starts the manifest's content providers. The helpers run the
 * main looper until a condition holds or an activity starts, start activities, load the daily ad,
 * and find, read and click views by their text or class.
 */
package com.taldavia.appofthenight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavia.appofthenight.network.FeedSingleton;
import com.taldavia.nativeo.AdCallback;
import com.taldavia.nativeo.NativeAd;
import com.taldavia.nativeo.Nativeo;
import com.taldavia.stubs.backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bolts.Task;

/**
 * The app as its manifest and MainApplication start it under Robolectric, against the backend
 * stand-in (port 8765) serving a copy of ../stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One server is shared by all tests of a class, and subclasses read what it stored through
     * getStored.
     */
    static BackendServer server;
    /**
     * The served copy. Tests read its JSON files and rename them to make requests fail.
     */
    static File data;

    @BeforeClass
    public static void startBackend() throws IOException {
        data = Files.createTempDirectory("aotn-data").toFile();
        // Only the top level is copied, because Files.copy on a directory creates an empty
        // directory. The try block closes the directory stream.
        try (Stream<Path> files = Files.list(Paths.get("../stubs/data"))) {
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, data.toPath().resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new BackendServer(8765, data);
        server.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /**
     * A new install and process: the manifest's permissions granted, the singletons that outlive a
     * test's application empty, and the manifest's providers started (Android creates them at
     * process start, Robolectric does not).
     */
    @Before
    @SuppressWarnings("unchecked")
    public void newProcess() throws Exception {
        // Grants every permission the manifest requests, as an install would, so the app's
        // permission checks pass.
        shadowOf(app()).grantPermissions(app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Static singletons outlive Robolectric's per-test application, so each is cleared here.
        // These are the daily ad task, the ad SDK's instance through its private static field, and
        // the LocalBroadcastManager, whose receivers belong to the previous application.
        FeedSingleton.getInstance().setDaily(null);
        Field nativeo = Class.forName("com.taldavia.nativeo.AbstractNativeo").getDeclaredField("instance");
        nativeo.setAccessible(true);
        nativeo.set(null, null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        ProviderInfo[] providers = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Sorts by descending initOrder, the order in which Android creates a process's providers.
        // With initOrder 10 and 0, the provider with 10 starts first.
        Arrays.sort(providers, new Comparator<ProviderInfo>() {
            @Override
            public int compare(ProviderInfo a, ProviderInfo b) {
                return b.initOrder - a.initOrder;
            }
        });
        for (ProviderInfo provider : providers)
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper and its clock, with short real-time sleeps for the network, until the
     * condition holds.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        // The 15-second limit is wall-clock time, not the looper clock, which idleFor advances by
        // 20 ms each round.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // with frames: layout, animations
            // The real sleep gives background threads such as network calls time to post their
            // results to the main looper.
            Thread.sleep(20);
        }
        // Once the condition holds, a final idle runs any tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app starts (waiting for it). */
    static Intent nextStarted() throws Exception {
        // A one-element array lets the anonymous Callable write its result. getNextStartedActivity
        // removes the intent it returns, so each started activity is returned only once.
        final Intent[] next = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so it
        // is laid out and shown.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> activity) {
        // Starts the activity with an explicit intent that carries no extras.
        return start(activity, new Intent(app(), activity));
    }

    /** Loads the daily ad as the splash screen does and holds it in FeedSingleton. */
    static NativeAd<?> loadDaily() throws Exception {
        // The arrays carry the callback's outcome out of the anonymous AdCallback so the wait
        // below can poll it.
        final NativeAd<?>[] ad = new NativeAd<?>[1];
        final boolean[] failed = new boolean[1];
        Nativeo.getInstance(app(), true).loadAd("YOUR_NATIVEO_AD_UNIT_ID", new AdCallback() {
            @Override
            public void adLoaded(NativeAd<?> nativeAd) {
                ad[0] = nativeAd;
            }

            @Override
            public void loadFailed() {
                failed[0] = true;
            }
        });
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A load failure ends the wait at once, instead of after the 15-second timeout.
                if (failed[0])
                    throw new AssertionError("the daily ad did not load");
                return ad[0] != null;
            }
        });
        // Wrapping the ad in a completed task lets screens that continue on getDaily() bind it
        // without waiting for the network.
        FeedSingleton.getInstance().setDaily(Task.<NativeAd<?>>forResult(ad[0]));
        return ad[0];
    }

    /** The visible text of a view tree, one text a line. */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        // A view that is INVISIBLE or GONE hides its whole subtree, so nothing below it is
        // collected.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        // Children are visited depth-first in child order, so the lines follow the layout tree.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(text(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    static void click(View root, String label) {
        // A missing label fails with the visible text of the tree, which shows what the screen
        // offered instead.
        View view = find(root, label);
        if (view == null)
            throw new AssertionError("no \"" + label + "\" in:\n" + text(root));
        // Climbs to the first clickable ancestor, since a label's TextView often sits inside a
        // clickable row. The climb stops at the root when no ancestor is clickable.
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        // Runs what the click posted to the main looper, such as starting an activity or showing a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search in which the first exact text match wins and hidden subtrees are
     * skipped.
     */
    static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Unlike the text search, this one also descends into hidden views, which lets drawer() reach
     * the list of a closed drawer.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void assertStarts(Class<?> activity, Intent intent) {
        // Compares the class name of the intent's explicit component. An intent without a
        // component fails here with a NullPointerException.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }
}
