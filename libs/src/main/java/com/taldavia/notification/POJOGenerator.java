package com.taldavia.notification;

import android.content.Context;
import android.util.Log;

import com.taldavia.core.models.notifications.NotificationSetting;
import com.taldavia.notification.models.NotificationConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the notification JSON into event name → list of configs, dropping entries that cannot
 * become a push.
 */
public class POJOGenerator {

    /**
     * method to push in a Map all Json Objects
     *
     * @param stream json file
     * @return a map in which the key is the event key and the configuration which contain the notification settings
     */
    public Map<String, List<NotificationConfig>> jsonCreator(InputStream stream) {
        JsonObject element = null;
        JsonParser parser = new JsonParser();
        try (InputStreamReader reader = new InputStreamReader(stream)) {
            // A missing stream or a root that is not an object is caught here, leaving element
            // null. Gson then yields null, and checkMap returns null.
            element = (JsonObject) parser.parse(reader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        Map<String, List<NotificationConfig>> json = gson.fromJson(element, new TypeToken<Map<String, List<NotificationConfig>>>() {
        }.getType());
        return checkMap(json);
    }


    /**
     * To control if there is a NotificationConfig in the map
     *
     * @param map map which contains all notifications
     * @return return the map of notifications only if there is at true configuration to remove empty object(like a null o id string for example)
     */
    public Map<String, List<NotificationConfig>> checkMap(Map<String, List<NotificationConfig>> map) {
        // Returns null rather than an empty map when the input is null or when no key keeps at
        // least one valid config.
        Map<String, List<NotificationConfig>> checkMap = null;
        if (map != null) {
            checkMap = new HashMap<>();
            List<NotificationConfig> list;
            for (Map.Entry<String, List<NotificationConfig>> e : map.entrySet()) {
                list = checkNotifConfig(e.getValue());
                if (list != null && list.size() != 0)
                    checkMap.put(e.getKey(), list);
            }
            if (checkMap.size() == 0)
                checkMap = null;
        }
        return checkMap;
    }

    public List<NotificationConfig> checkNotifConfig(List<NotificationConfig> configs) {
        List<NotificationConfig> checkList = new ArrayList<>();
        // A config is kept only if it has a type and its setting passes checkNotification.
        for (NotificationConfig conf : configs)
            if (conf != null && conf.type != null && checkNotification(conf.config))
                checkList.add(conf);
        return checkList;
    }

    /**
     * Call to get the configuration file with the AssetsManager
     *
     * @return the inputStream that point to the configuration file
     */
    public InputStream getConfigurationFile(Context context) {
        InputStream stream = null;
        try {
            Log.d("PushDistance", "Not Existing");
            // stream stays null if the asset cannot be opened. Callers receive that null.
            stream = context.getAssets().open("config.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Checks if the notification is it has the correct state to become a push
     *
     * @param n the notification to be checked
     * @return true if it can be pushed
     */
    private boolean checkNotification(NotificationSetting n) {
        // A setting can be pushed only if it has an id_name, a notification and a message.
        return n != null
                && n.id_name != null
                && n.notification != null
                && n.notification.getMessage() != null;
    }

    /**
     * Unlike jsonCreator, a parse error or a non-array root returns null here instead of
     * continuing.
     */
    public List<NotificationConfig> notificationConfigCreator(String jsonToken) {
        JsonArray element = null;
        JsonParser parser = new JsonParser();
        try {
            element = (JsonArray) parser.parse(jsonToken);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Gson gson = new Gson();
        List<NotificationConfig> list = gson.fromJson(element, new TypeToken<List<NotificationConfig>>() {
        }.getType());
        return (list != null) ? checkNotifConfig(list) : null;
    }
}
