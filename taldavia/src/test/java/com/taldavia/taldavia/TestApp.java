package com.taldavia.taldavia;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavia.stubs.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the backend stand-in on the port the settings name, the main looper run in real
 * time so that server replies arrive, and the activities the app starts.
 */
public final class TestApp {

    /** The backend stand-in's data folder. */
    public static final File DATA = new File("../stubs/data");

    private TestApp() {
    }

    /** The backend stand-in on port 8765, waiting up to 2 minutes for another run to free it. */
    public static BackendServer startBackend() throws Exception {
        return startBackend(DATA);
    }

    public static BackendServer startBackend(File data) throws Exception {
        for (int attempt = 0; ; attempt++) {
            BackendServer backend = new BackendServer(8765, data);
            try {
                backend.start();
                return backend;
            } catch (BindException e) {
                if (attempt == 240)
                    throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Runs the main looper for about ms milliseconds of real time. */
    public static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app starts an activity of the class (null after ms). */
    public static Intent waitForStart(Class<?> activity, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName()))
                    return next;
            }
            run(20);
        }
        return null;
    }

    /** The text of the shown text views under the view, one a line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
