// Stand-in for Google Play services' AppInviteReferral (not served by any registry): reads an invitation from the extras of the intent that opened the app.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";
    static final String EXTRA_OPENED_FROM_PLAY_STORE = "com.google.android.gms.appinvite.OPENED_FROM_PLAY_STORE";

    private AppInviteReferral() {
    }

    public static boolean hasReferral(Intent intent) {
        return getInvitationId(intent) != null;
    }

    public static String getInvitationId(Intent intent) {
        return intent != null ? intent.getStringExtra(EXTRA_INVITATION_ID) : null;
    }

    public static boolean isOpenedFromPlayStore(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_OPENED_FROM_PLAY_STORE, false);
    }
}
