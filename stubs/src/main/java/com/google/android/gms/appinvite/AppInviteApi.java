// Stand-in for Google Play services' AppInviteApi (not served by any registry): logs the invitation updates it is given.
package com.google.android.gms.appinvite;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppInviteApi {

    AppInviteApi() {
    }

    public void updateInvitationOnInstall(GoogleApiClient client, String invitationId) {
        Log.d("AppInvite", "Invitation " + invitationId + " installed");
    }

    public void convertInvitation(GoogleApiClient client, String invitationId) {
        Log.d("AppInvite", "Invitation " + invitationId + " converted");
    }
}
