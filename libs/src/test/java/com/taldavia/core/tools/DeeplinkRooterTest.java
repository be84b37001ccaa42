/*
 * Sends deeplink strings through DeeplinkRooter.route into a test router registered on CoreModule.
 * It checks the map that route builds: the scheme, the host, the first and second path segments,
 * each query parameter, and the whole link under fixed keys. The router records the map it is
 * given, then either hands it to the callback or starts Target from the current screen. The test
 * reads the callback's map or the started intent.
 */
package com.taldavia.core.tools;

import android.app.Activity;
import android.content.Intent;

import com.taldavia.core.CoreModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deeplink routing as an app joins it: CoreModule.init, its router set through
 * setDeeplinkRouterConf, and DeeplinkRooter.route from a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkRooterTest {

    /**
     * Public and static so an intent can name it as the screen to start. It has no body because
     * only the intent that starts it is inspected.
     */
    public static class Target extends Activity {
    }

    /** Like an app's router: campaign links go to the callback, "open" links start a screen. */
    static class Router extends DeeplinkRooter.DeeplinkRouterInternal {
        /**
         * The map this router was last given, so the test can check that the callback received an
         * equal one.
         */
        HashMap<String, String> parsed;

        @Override
        protected boolean interpretorDeeplink(HashMap<String, String> deeplinks, Activity actCurrent, DeeplinkRooter.CallbackDeeplink callback) {
            parsed = deeplinks;
            // ACTION_TYPE with no target class: the map goes to the callback and no screen starts.
            if ("open_campaign_offer".equals(deeplinks.get(DeeplinkRooter.WHERE))) {
                executeAction(deeplinks, DeeplinkRooter.ACTION_TYPE, callback, actCurrent, null);
                return true;
            }
            if ("open".equals(deeplinks.get(DeeplinkRooter.WHERE))) {
                // INTENT_TYPE starts Target from actCurrent. The test then finds the link under
                // EXTRA_ACTION_DEEPLINK, the current screen's extras carried over, and the current
                // screen finishing.
                executeAction(deeplinks, DeeplinkRooter.INTENT_TYPE, callback, actCurrent, Target.class);
                return true;
            }
            // None of the test's links has any other host, so none reaches this line.
            return false;
        }
    }

    @Test
    public void routeFillsTheMapAndCallsTheAppRouter() {
        Router router = new Router();
        // route reaches this router through CoreModule, so the router has to be set before the
        // first route call.
        CoreModule.init(RuntimeEnvironment.getApplication()).setDeeplinkRouterConf(router);
        // The "kept" extra lets the last step check that the started screen inherits the current
        // screen's extras.
        Activity current = Robolectric.buildActivity(Activity.class, new Intent().putExtra("kept", 1)).setup().get();
        // A one-element array so the lambda can store the map it receives.
        final Map<String, String>[] launched = new Map[1];
        DeeplinkRooter.CallbackDeeplink callback = deeplinks -> launched[0] = deeplinks;

        // This link splits into FROM "aotd", WHERE "open_campaign_offer", ACTION "buy" and
        // SPECIFIC_ACTION "now". It also gives id "42" and src "push" under their own names.
        DeeplinkRooter.route("aotd://open_campaign_offer/buy/now?id=42&src=push", current, callback);
        assertEquals(router.parsed, launched[0]);
        assertEquals("aotd", launched[0].get(DeeplinkRooter.FROM));
        assertEquals("open_campaign_offer", launched[0].get(DeeplinkRooter.WHERE));
        assertEquals("buy", launched[0].get(DeeplinkRooter.ACTION));
        assertEquals("now", launched[0].get(DeeplinkRooter.SPECIFIC_ACTION));
        assertEquals("42", launched[0].get("id"));
        assertEquals("push", launched[0].get("src"));
        assertEquals("aotd://open_campaign_offer/buy/now?id=42&src=push", launched[0].get(DeeplinkRooter.DEEPLINK_BASE));
        // a query parameter without a value or without '='
        DeeplinkRooter.route("aotd://open_campaign_offer?id=42&src=&debug", current, callback);
        assertEquals("42", launched[0].get("id"));
        // An empty value after '=' and a bare name without '=' both map to the empty string, not
        // null.
        assertEquals("", launched[0].get("src"));
        assertEquals("", launched[0].get("debug"));

        // There is no query part here. The router starts Target instead of calling the callback,
        // so launched is not checked for this link.
        DeeplinkRooter.route("aotd://open/target", current, callback);
        Intent started = shadowOf(current).getNextStartedActivity();
        assertEquals(Target.class.getName(), started.getComponent().getClassName());
        assertEquals("aotd://open/target", started.getStringExtra(DeeplinkRooter.EXTRA_ACTION_DEEPLINK));
        assertEquals(1, started.getIntExtra("kept", 0));
        assertTrue(current.isFinishing());
    }
}
