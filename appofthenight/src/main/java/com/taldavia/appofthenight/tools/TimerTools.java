/*
 * Measures three separate elapsed times in milliseconds through static start and stop pairs that
 * share fields across the whole process.
 */
package com.taldavia.appofthenight.tools;

public class TimerTools {

    /**
     * A value of -1 means the timer was never started, and stop then returns 0.
     */
    private static long mStartTime = -1;

    private static long mSharingTime = -1;

    private static long mSharingLoadingTime = -1;

    public static void startSplashScreenTimer(){
        mStartTime = System.currentTimeMillis();
    }

    public static long stopSplashScreenTimer(){
        // Started at 1000 and stopped at 3500, this gives 2500; stop does not reset the field, so
        // a second stop still counts from 1000.
        return (mStartTime != -1) ? System.currentTimeMillis() - mStartTime : 0;
    }


    public static void startSharingTimer(){
        mSharingTime = System.currentTimeMillis();
    }

    public static long stopSharingTimer(){
        return (mSharingTime != -1) ? System.currentTimeMillis() - mSharingTime : 0;
    }

    public static void startSharingLoadingTimer(){
        mSharingLoadingTime = System.currentTimeMillis();
    }

    public static long stopSharingLoadingTimer(){
        return (mSharingLoadingTime != -1) ? System.currentTimeMillis() - mSharingLoadingTime : 0;
    }
}
