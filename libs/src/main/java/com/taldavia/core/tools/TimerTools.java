package com.taldavia.core.tools;

/**
 * Class used to get the time it takes to run a given module
 */
public class TimerTools {

    /**
     * -1 means not started; stopping does not reset, so repeated stops measure from the same
     * start.
     */
    private static long mStartTime = -1;
    private static long mSharingTime = -1;
    private static long mSharingLoadingTime = -1;

    public static void startSplashScreenTimer(){
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Get the time it takes for the SplashScreen to load
     * @return time it took in milliseconds, 0 if the timer was not started
     */
    public static long stopSplashScreenTimer(){
        if(mStartTime != -1){
            return System.currentTimeMillis() - mStartTime;
        }
        return 0;
    }

    public static void startSharingTimer() {
        mSharingTime = System.currentTimeMillis();
    }

    /**
     * Returns 0 if the sharing timer was never started.
     */
    public static long stopSharingTimer() {
        if(mSharingTime != -1){
            return System.currentTimeMillis() - mSharingTime;
        }
        return 0;
    }

    public static void startSharingLoadingTimer(){
        mSharingLoadingTime = System.currentTimeMillis();
    }

    /**
     * Returns 0 if the sharing loading timer was never started.
     */
    public static long stopSharingLoadingTimer(){
        if(mSharingLoadingTime != -1){
            return System.currentTimeMillis() - mSharingLoadingTime;
        }
        return 0;
    }

}
