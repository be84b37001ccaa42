package com.taldavia.taldavia.tools;

/**
 * Exceptions the app reports to the crash log.
 */
public class ExceptionsTools {

    public static class NetworkException extends Exception {
        public NetworkException(String message) {
            super(message);
        }
    }
}
