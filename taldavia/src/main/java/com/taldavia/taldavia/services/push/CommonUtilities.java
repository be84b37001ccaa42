/*
 * Holds the GCM sender id and log tag. It also sends the given text as a broadcast under
 * DISPLAY_MESSAGE_ACTION, with the text in the EXTRA_MESSAGE extra, so that any receiver
 * registered for that action can show it.
 */
package com.taldavia.taldavia.services.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public final class CommonUtilities {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String TAG = "Taldavia GCM";

    // Intent used to display a message in the screen.
    public static final String DISPLAY_MESSAGE_ACTION = "com.taldavia.taldavia.DISPLAY_MESSAGE";

    // Intent's extras.
    public static final String EXTRA_MESSAGE = "message";

    public static void displayMessage(@NonNull Context context, @NonNull String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

}
