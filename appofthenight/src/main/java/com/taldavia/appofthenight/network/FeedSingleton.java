package com.taldavia.appofthenight.network;

import bolts.Task;

import com.taldavia.nativeo.NativeAd;

/**
 * Process-wide holder of the daily ad's loading task. The splash screen sets it; the home screen,
 * the message screens and the fullscreen screenshots read it (null until the splash has run).
 */
public class FeedSingleton {

    private static final FeedSingleton instance = new FeedSingleton();

    private Task<NativeAd<?>> daily;

    public static FeedSingleton getInstance() {
        return instance;
    }

    public Task<NativeAd<?>> getDaily() {
        return daily;
    }

    public void setDaily(Task<NativeAd<?>> daily) {
        this.daily = daily;
    }
}
