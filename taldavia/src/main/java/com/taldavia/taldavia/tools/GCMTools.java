/*
 * Registers the device for Google Cloud Messaging pushes and uploads user data once a registration
 * exists. registerGCM asks getRegistrationId for a usable stored id. With none, it starts
 * registerInBackground. That registers on a new thread and posts the id to the push server. On an
 * "OK" reply it saves the id, the app version and a cleared update flag, then sends user data.
 * With a usable id, registerGCM sends the user data straight away. The saved preferences are what
 * let later calls skip registration.
 */
package com.taldavia.taldavia.tools;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.taldavia.core.tools.AndroidTools;
import com.taldavia.taldavia.AppController;
import com.taldavia.taldavia.network.NetworkController;
import com.taldavia.taldavia.preferences.GeneralPreferences;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMTools {

    //GCM sender id used for push registration
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Returns the stored id, or "" when registration had to be started; the new id arrives later
     * on the background thread and is not returned here.
     */
    public static String registerGCM(@NonNull final Context mContext) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
        String regid = GCMTools.getRegistrationId(mContext);
        Log.d("RegistrationID", regid);
        if (TextUtils.isEmpty(regid)) {
            GCMTools.registerInBackground(gcm, mContext);
        } else {
            sendFeedUserData(mContext);
        }
        return regid;
    }

    /**
     * Fire-and-forget upload to the user data address from AppController: success is ignored,
     * failure is only logged, and nothing is retried here.
     */
    protected static void sendFeedUserData(@NonNull final Context mContext) {
        String userdataUrl = AppController.getInstance().networkUrl.userDataAddress;
        NetworkController.userDataFeedSender(mContext, userdataUrl, new NetworkController.NetworkCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onError() {
                Log.d("TaldaVia Network", "Userdata send error");
            }
        });
    }

    /**
     * Returns "" in three cases: no id stored, an id stored under a different app version code
     * (for example saved at 12 while running 13), or the update flag set. Otherwise it returns the
     * stored id.
     */
    private static String getRegistrationId(@NonNull final Context mContext) {
        String registrationId = GeneralPreferences.getGcmRegistrationId(mContext);

        if (registrationId.isEmpty()) {
            return "";
        }else{
            int registeredVersion = GeneralPreferences.getRegisteredVersion(mContext);

            int currentVersion = AndroidTools.getAppVersion(mContext);
            if(registeredVersion != currentVersion){
                return "";
            }else{

                if(GeneralPreferences.getGcmShouldUpdate(mContext)) {
                    return "";
                }
            }
        }
        return registrationId;
    }


    /**
     * Runs on its own thread because GoogleCloudMessaging.register blocks on network I/O.
     */
    private static void registerInBackground(@NonNull final GoogleCloudMessaging gcm, @NonNull final Context mContext) {
        new Thread(new Runnable() {
            public void run() {
                try {

                    GoogleCloudMessaging googleCloudMessaging = gcm;
                    String regid = "";
                    if (googleCloudMessaging == null) {
                        googleCloudMessaging = GoogleCloudMessaging.getInstance(mContext);
                        regid = googleCloudMessaging.register(GCM_SENDER_ID);
                    }
                    else{
                        regid = googleCloudMessaging.register(GCM_SENDER_ID);
                    }

                    final String finalRegid = regid;
                    NetworkController.launchGcmRegistration(mContext, AppController.getInstance().networkUrl.pushServer, regid, new NetworkController.NetworkCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {

                            try {
                                // Only an "OK" status stores anything; a "KO" or other status, a
                                // missing key, or onError leaves preferences unchanged, so the
                                // next registerGCM call registers again.
                                if(response.getString("status").equals("OK")) {
                                    GeneralPreferences.setGcmRegistrationId(mContext, finalRegid);
                                    // Saving the current version code is what makes
                                    // getRegistrationId reject this id after an app update.
                                    GeneralPreferences.setRegisteredVersion(mContext, AndroidTools.getAppVersion(mContext));
                                    GeneralPreferences.setGcmShouldUpdate(mContext, false);
                                    GCMTools.sendFeedUserData(mContext);
                                }
                                else if(response.getString("status").equals("KO")){
                                    Log.e("Pusher error", "ERROR STATUS : KO");
                                }
                            } catch (JSONException e) {
                                Log.e("HomeActivity GCM", e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });

                } catch (IOException e) {
                    // When register throws, nothing is posted or saved, so registration is
                    // attempted again on the next registerGCM call.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
