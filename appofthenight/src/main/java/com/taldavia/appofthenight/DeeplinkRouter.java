package com.taldavia.appofthenight;

import android.app.Activity;
import android.net.Uri;

import com.taldavia.core.tools.DeeplinkRooter;

import java.util.HashMap;
import java.util.List;

/**
 * The app's deeplinks. aotd://open_campaign_offer?id=N and the share links
 * http://host/fb/country/N reach the caller's callback as WHERE=open_campaign_offer with id=N
 * (and DEEPLINK_BASE, the link itself). Other links return false: the router opens them with
 * ACTION_VIEW.
 */
public class DeeplinkRouter extends DeeplinkRooter.DeeplinkRouterInternal {

    public static final String OPEN_CAMPAIGN_OFFER = "open_campaign_offer";

    @Override
    protected boolean interpretorDeeplink(HashMap<String, String> deeplinks, Activity actCurrent, DeeplinkRooter.CallbackDeeplink callback) {
        if (deeplinks == null)
            return false;
        Uri uri = Uri.parse(deeplinks.get(DeeplinkRooter.DEEPLINK_BASE));
        List<String> segments = uri.getPathSegments();
        if ("aotd".equals(uri.getScheme()) && OPEN_CAMPAIGN_OFFER.equals(uri.getAuthority())) {
            executeAction(deeplinks, DeeplinkRooter.ACTION_TYPE, callback, actCurrent, null);
            return true;
        }
        if (segments.size() == 3 && "fb".equals(segments.get(0))) {
            deeplinks.put(DeeplinkRooter.WHERE, OPEN_CAMPAIGN_OFFER);
            deeplinks.put("id", segments.get(2));
            executeAction(deeplinks, DeeplinkRooter.ACTION_TYPE, callback, actCurrent, null);
            return true;
        }
        return false;
    }
}
