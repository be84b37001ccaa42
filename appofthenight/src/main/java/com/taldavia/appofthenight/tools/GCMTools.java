package com.taldavia.appofthenight.tools;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Task;

import com.taldavia.core.preferences.GeneralPreferences;
import com.taldavia.core.tools.AndroidTools;
import com.taldavia.network.NetworkManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Tools class for GCM helper.
 */
public class GCMTools {

    /**
     * Returns the stored ID, or "" when none is valid. In that case registration starts on a new
     * thread and this call does not wait, so the new ID only shows up on a later call.
     */
    public static String registerGCM(final @NonNull Context mContext) {
        //Create instance of GCM.
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
        //Get registration ID from local storage.
        String regId = getRegistrationId(mContext);

        Timber.d("RegistrationID %s", regId);

        //If regId was not founded in local storage.
        if (TextUtils.isEmpty(regId)) {
            //Register current ID in server side.
            registerInBackground(gcm, mContext);
        }

        return regId;
    }

    /**
     * Task.call without an executor runs registerGCM on the Bolts background executor.
     */
    public static Task<String> registerGCMTask(final @NonNull Context mContext){
         return Task.call(new Callable<String>(){
             @Override public String call() throws Exception{
                 return registerGCM(mContext);
             }
         });
    }

    /**
     * Retrieves the registration ID stored in local preference.
     */
    private static String getRegistrationId(@NonNull final Context mContext) {
        // An empty result means registration must run again: no stored ID, a changed app version,
        // or a pending update request.
        GeneralPreferences generalPreferences = new GeneralPreferences(mContext);

        String registrationId = generalPreferences.getGcmRegistrationId();

        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = generalPreferences.getRegisteredVersion();
        int currentVersion = AndroidTools.getAppVersion(mContext);
        if (registeredVersion != currentVersion) {
            return "";
        }
        //If an update of the ID was requested.
        else if(generalPreferences.getGcmShouldUpdate()){
            return "";
        }
        //Return ID that was stored.
        else{
            return registrationId;
        }
    }

    /**
     * Registers Application ID to GCM servers in background.
     */
    private static void registerInBackground(@NonNull final GoogleCloudMessaging gcm, @NonNull final Context mContext) {
        // register() blocks on network I/O, so it runs off the calling thread.
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    GoogleCloudMessaging mGcm = gcm;

                    // Falls back to a fresh instance if a null client is passed in.
                    if(mGcm == null){
                        mGcm = GoogleCloudMessaging.getInstance(mContext);
                    }

                    final String regId = mGcm.register("YOUR_GCM_SENDER_ID");

                    //Register regID in server side.
                    NetworkManager.launchGcmRegistration(mContext, regId, new NetworkManager.NetworkCallback<JSONObject>(){
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            //Check if server received our ID
                            try{
                                // Only status "OK" saves the ID and version and clears the update
                                // flag; anything else stores nothing, so the next registerGCM call
                                // tries again.
                                if(jsonObject.getString("status").equals("OK")){
                                    GeneralPreferences generalPreferences = new GeneralPreferences(mContext);
                                    //Save regID to shared preference.
                                    generalPreferences.setGcmRegistrationId(regId);
                                    generalPreferences.setRegisteredVersion(AndroidTools.getAppVersion(mContext));
                                    generalPreferences.setGcmShouldUpdate(false);
                                }
                                else if(jsonObject.getString("status").equals("KO")){
                                }

                            }
                            catch(JSONException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });


                }
                catch (IOException e) {
                    // On failure nothing is stored; registration is retried on the next
                    // registerGCM call.
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
