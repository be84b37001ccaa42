/*
 * Routes deeplink strings through one registered DeeplinkRouterInternal. The static route call
 * delegates to the instance given to setInstance. The instance parses the link into a flat string
 * map and hands it to the subclass's interpretorDeeplink. If that returns false, it falls back to
 * a system VIEW intent when some activity can take it. Subclasses call executeAction either to
 * start a target activity carrying the raw link or to pass the map to a CallbackDeeplink.
 */
package com.taldavia.core.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class DeeplinkRooter {

    /**
     * These are map keys for URI parts. Query pairs go into the same map after them, so a query
     * parameter named "ACTION" or "FROM" replaces the parsed value.
     */
    public static final String FROM = "FROM";
    public static final String WHERE = "WHERE";
    public static final String ACTION = "ACTION";
    public static final String SPECIFIC_ACTION = "SPECIFIC_ACTION";
    public static final String DEEPLINK_BASE = "DEEPLINK_BASE";
    public static final String EXTRA_ACTION_DEEPLINK = "extra_action_deeplink";
    public static final String ACTION_TYPE = "action_type";
    public static final String INTENT_TYPE = "intent_type";

    /**
     * Stays null until setInstance runs, so route needs setInstance to be called first.
     */
    private static DeeplinkRouterInternal mInstance = null;

    public static void setInstance(DeeplinkRouterInternal instance) {
        mInstance = instance;
    }

    public static void route(String deeplink, Activity actCurrent, CallbackDeeplink callback){
        mInstance.route(deeplink, actCurrent, callback);
    }

    public static abstract class DeeplinkRouterInternal {

        protected abstract boolean interpretorDeeplink(HashMap<String, String> deeplinks, Activity actCurrent, CallbackDeeplink callback);

        protected void route(String deeplink, Activity actCurrent, CallbackDeeplink callback){
            Timber.d("DeepLinkRooter : route");

            // parseDeeplink returns null for a null link, and that null is what the subclass
            // receives.
            if(!interpretorDeeplink(parseDeeplink(deeplink), actCurrent, callback)) {
                // Fall back to a system VIEW intent on the raw deeplink
                Uri location = Uri.parse(deeplink);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, location);

                PackageManager packageManager = actCurrent.getPackageManager();
                // An empty match list means startActivity would throw ActivityNotFoundException,
                // so the size check prevents that.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(viewIntent, 0);
                boolean isIntentSafe = activities.size() > 0;

                // Start an activity if it's safe
                if (isIntentSafe) {
                    Timber.d("Intent Safe Starting Activity");
                    actCurrent.startActivity(viewIntent);
                } else {
                    Timber.d("interpretorDeeplink problem : no matching deeplink");
                }
            }
        }

        protected HashMap<String, String> parseDeeplink(String deeplink) {
            if(deeplink == null){
                Log.d("DeeplinkRooter", "parseDeeplink: null");
            }else{
                Uri uriDeeplink = Uri.parse(deeplink);

                HashMap<String, String> deeplinks = new HashMap<>();
                deeplinks.put(FROM, uriDeeplink.getScheme());
                deeplinks.put(WHERE, uriDeeplink.getAuthority());
                deeplinks.put(DEEPLINK_BASE, deeplink);
                if(uriDeeplink.getPathSegments()!=null)
                    putActionInMap(deeplinks, uriDeeplink);
                return deeplinks;
            }
            return null;
        }

        protected void putActionInMap(HashMap<String, String> deeplinks, Uri uriDeeplink) {

            if (uriDeeplink.getPathSegments().size() >= 1)
                deeplinks.put(ACTION, uriDeeplink.getPathSegments().get(0));
            if (uriDeeplink.getPathSegments().size() >= 2)
                deeplinks.put(SPECIFIC_ACTION, uriDeeplink.getPathSegments().get(1));
            if (uriDeeplink.getQuery() != null) {
                String queryTokens[] = uriDeeplink.getQuery().split("&");
                for (String token : queryTokens) {
                    // Limit -1 keeps empty trailing parts, so "k=" maps k to "". A token without
                    // "=" also maps to "". When a key repeats, the later pair wins.
                    String pair[] = token.split("=", -1);
                    deeplinks.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }
        }

        protected void executeAction(HashMap<String, String> deeplinks, String typeAction, CallbackDeeplink callbackDeeplink, Activity actCurrent, Class activityTargeted) {

            // Any typeAction other than the two constants does nothing.
            if (typeAction.equals(INTENT_TYPE)) {
                if (actCurrent != null && activityTargeted != null) {
                    Intent i = new Intent(actCurrent, activityTargeted);
                    // Copies the incoming intent's extras so the target also gets what the routing
                    // activity received, plus the raw link.
                    i.putExtras(actCurrent.getIntent());
                    i.putExtra(DeeplinkRooter.EXTRA_ACTION_DEEPLINK, deeplinks.get(DEEPLINK_BASE));
                    actCurrent.startActivity(i);
                    // Finishing removes the routing activity, so Back does not return to it.
                    actCurrent.finish();
                } else {
                    Timber.d("DeepLinRooter : executeAction : One Of activities is empty");
                }
            } else if (typeAction.equals(ACTION_TYPE)) {
                callbackDeeplink.launchAction(deeplinks);
            }
        }
    }

    public interface CallbackDeeplink {
        void launchAction(Map<String,String> deeplinks);
    }
}
