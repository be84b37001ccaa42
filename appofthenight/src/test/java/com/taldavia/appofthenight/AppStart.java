/*
 * Runs the real launch path under Robolectric. The launcher intent starts the splash screen, and
 * each activity the app starts next is read from the shadow application and then started. The
 * tutorial screen is printed as text and saved as a PNG. The test then finishes the tutorial,
 * starts the home screen and waits until the shown title matches the ad held in FeedSingleton. It
 * checks that this title is the app_name of some offer in the served nativeo.json and that the
 * ad's description is shown.
 */
package com.taldavia.appofthenight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.taldavia.appofthenight.network.FeedSingleton;
import com.taldavia.appofthenight.ui.HomeActivity;
import com.taldavia.appofthenight.ui.SplashScreenActivity;
import com.taldavia.appofthenight.ui.TutorialActivity;
import com.taldavia.nativeo.NativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command: the launcher (through the manifest and MainApplication) with the backend
 * stand-in, until the first screen after the splash, whose text is printed and picture saved to
 * target/appofthenight-start.png. On a first start that is the tutorial, which leads to the home
 * screen showing tonight's offer from the stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void firstStartGoesThroughTheTutorialToTonightsOffer() throws Exception {
        // The splash is started with the launch intent that the package manager resolves from the
        // manifest, as a tap on the app icon would deliver it.
        start(SplashScreenActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent first = nextStarted();
        assertStarts(TutorialActivity.class, first);
        TutorialActivity tutorial = start(TutorialActivity.class, first);
        View screen = tutorial.getWindow().getDecorView();
        System.out.println("--- first screen after the splash ---\n" + text(screen) + "-------------------------------------");
        save(screen, new File("target/appofthenight-start.png"));

        tutorial.onDonePressed();
        Intent home = nextStarted();
        assertStarts(HomeActivity.class, home);
        final HomeActivity homeActivity = start(HomeActivity.class, home);
        // The splash left its loaded task in FeedSingleton, and getResult reads the finished ad
        // from it.
        final NativeAd<?> ad = FeedSingleton.getInstance().getDaily().getResult();
        // The home screen binds the offer asynchronously, so the looper runs until the title view
        // shows the ad's title.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ad.getTitle().equals(((TextView) homeActivity.findViewById(R.id.offer_title)).getText().toString());
            }
        });
        boolean served = false;
        // served is ORed over all offers, so one matching app_name is enough for the assertion,
        // and the message names the title when none match.
        for (JsonElement offer : new JsonParser().parse(new FileReader(new File(data, "nativeo.json")))
                .getAsJsonObject().getAsJsonArray("offers"))
            served |= offer.getAsJsonObject().get("app_name").getAsString().equals(ad.getTitle());
        assertTrue(ad.getTitle(), served);
        assertEquals(ad.getDescription(), ((TextView) homeActivity.findViewById(R.id.offer_description)).getText().toString());
    }

    /**
     * Draws the laid-out view tree into an ARGB bitmap of the same size. Any Exception or
     * LinkageError, such as a zero-sized view or missing native graphics, only prints a note, so a
     * failed picture never fails the test.
     */
    private static void save(View root, File png) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality value of 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } catch (Exception | LinkageError e) {
            System.out.println("No picture: " + e);
        }
    }
}
