// Stand-in for Google Analytics' Logger (not served by any registry): the level at which trackers log their hits.
package com.google.android.gms.analytics;

public class Logger {

    private volatile int logLevel;

    Logger() {
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    int getLogLevel() {
        return logLevel;
    }
}
