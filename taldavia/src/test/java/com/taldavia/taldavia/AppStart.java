/*
 * Starts the app as a user would: with the local backend server running, the splash activity is
 * built, the test waits for the HomeActivity intent it fires, builds home from that intent and
 * lets it settle, then prints the window's visible text, checks that it names the offer Star
 * Garden and saves a PNG of the window. NATIVE graphics mode makes Robolectric draw real pixels,
 * so the saved picture shows the screen.
 */
package com.taldavia.taldavia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.taldavia.stubs.backend.BackendServer;
import com.taldavia.taldavia.ui.HomeActivity;
import com.taldavia.taldavia.ui.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start command: the backend stand-in, then the launcher through the manifest and
 * AppController until the home screen it opens, whose text is printed and picture saved to
 * target/taldavia-start.png.
 */
@RunWith(TaldaviaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void splashLoadsTheFeedIntoHome() throws Exception {
        BackendServer backend = TestApp.startBackend();
        try {
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            Intent homeIntent = TestApp.waitForStart(HomeActivity.class, 20000);
            assertNotNull("the splash screen never opened the home screen", homeIntent);

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
            // Run time before reading lets the work home posts after setup reach its views.
            TestApp.run(1500);
            View root = home.getWindow().getDecorView();
            String text = TestApp.visibleText(root);
            System.out.println("--- taldavia home screen ---\n" + text + "----------------------------");
            assertTrue(text, text.contains("Star Garden"));
            save(root, new File("target/taldavia-start.png"));
        } finally {
            // The server is stopped even when an assertion fails, so it does not outlive this
            // test.
            backend.stop();
        }
    }

    private static void save(View root, File png) {
        try {
            // The decor view must already be laid out: a zero width or height makes createBitmap
            // throw, which the catch below reports.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } catch (Exception | LinkageError e) {
            System.out.println("No picture: " + e);
        }
    }
}
