package com.taldavia.network;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.taldavia.core.models.offers.FeedOffer;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Helpers to route the result of the feed loading to the main screen or to the error screen.
 */
public class FeedManager {

    /**
     * Builds a continuation that starts the main screen with the loaded feed, or the error screen
     * when the loading failed.
     *
     * @param activity  the activity used to start the main screen
     * @param beginTime the time the loading started, in milliseconds
     * @param callback  the callback providing the screens to start
     * @return A continuation suitable for giving to any Task.continueWithTask() calls.
     */
    public static Continuation<FeedOffer, Task<FeedOffer>> showMainActivity(final Activity activity, final long beginTime, @NonNull LoadingCallback callback){
        return new Continuation<FeedOffer, Task<FeedOffer>>() {
                    @Override
                    public Task<FeedOffer> then(final Task<FeedOffer> task) throws Exception {
                        Task<FeedOffer> resultTask;
                        // On failure, the error is printed and the error screen is started on the
                        // UI thread instead of the main screen.
                        if (task.isFaulted()) {
                            task.getError ().printStackTrace ();
                            resultTask = errorTask (task.getError(), callback);
                        } else {
                            // This runs on the UI thread because startActivity and the callback
                            // touch the activity.
                            resultTask = Task.call (new Callable<FeedOffer> () {
                                @Override
                                public FeedOffer call() throws Exception {
                                    // If startMainScreen returns null, no activity is started, but
                                    // the feed is still passed on as the result.
                                    Intent intent = callback.startMainScreen (task.getResult (), beginTime);
                                    if (intent != null) {
                                        activity.startActivity (intent);
                                        return task.getResult ();
                                    }
                                    else
                                        return task.getResult ();
                                }
                            }, Task.UI_THREAD_EXECUTOR).continueWithTask (new Continuation<FeedOffer, Task<FeedOffer>> () {
                                @Override
                                public Task<FeedOffer> then(Task<FeedOffer> task) throws Exception {
                                    // A failure while starting the main screen, such as an
                                    // exception in the callback, also routes to the error screen.
                                    return task.isFaulted() ? errorTask (task.getError(), callback) : task;
                                }
                            });
                        }
                        return resultTask;
                    }
                };

    }

    /**
     * The callback always runs on the UI thread, and the resulting task has a null result.
     */
    private static Task<FeedOffer> errorTask(@NonNull final Exception e, @NonNull final LoadingCallback callback){
        return Task.call (new Callable<FeedOffer> () {
            @Override
            public FeedOffer call() throws Exception {
                callback.startErrorScreen (e);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    abstract static public class LoadingCallback {
        protected abstract void startErrorScreen(Exception faultError);
        /**
         * The default intent only carries the elapsed load time in ms, measured from beginTime up
         * to this call. Subclasses add the target screen.
         */
        protected Intent startMainScreen(FeedOffer feedOffer, long beginTime){
            Intent intent = new Intent();
            intent.putExtra("extra_loading_time", Calendar.getInstance().getTimeInMillis() - beginTime);
            return intent;
        }
    }
}
