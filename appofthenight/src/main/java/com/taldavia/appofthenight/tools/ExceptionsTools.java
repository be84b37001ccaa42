package com.taldavia.appofthenight.tools;

/**
 * Exceptions sent to Crashlytics as non-fatal reports.
 */
public class ExceptionsTools {

    /**
     * The daily offer could not be loaded; the message is the failing exception's, null allowed.
     */
    public static class NetworkException extends Exception {
        public NetworkException(String message) {
            super(message);
        }
    }
}
