/*
 * Helpers for Bolts continuations. voidContinuation wraps a callback that returns nothing into a
 * Continuation returning null, so AbstractNativeo can write side-effect steps. errorContinuation
 * logs a faulted task through the shared instance and passes on a null result in its place.
 */
package com.taldavia.nativeo;

import android.util.Log;

import bolts.Continuation;
import bolts.Task;

final class BoltExtension {
    interface VoidContinuation<TTaskResult> {
        void then(Task<TTaskResult> task) throws Exception;
    }

    static <TTaskResult> Continuation<TTaskResult, Void> voidContinuation(final VoidContinuation<TTaskResult> continuation) {
        return new Continuation<TTaskResult, Void>() {
            @Override
            public Void then(Task<TTaskResult> task) throws Exception {
                continuation.then(task);
                return null;
            }
        };
    }

    static <TTaskResult> Continuation<TTaskResult, TTaskResult> errorContinuation() {
        // Logged once, when the continuation is created, not each time an error is handled.
        Log.d(AbstractNativeo.LOGTAG, "Erroorrrrrrrrrrrr");
        return new Continuation<TTaskResult, TTaskResult>() {
            @Override
            public TTaskResult then(Task<TTaskResult> task) throws Exception {
                // Only faults are logged and replaced by null; a cancelled task is not faulted and
                // passes on its null result.
                if(task.isFaulted()){
                    Exception e = task.getError();
                    AbstractNativeo.getInstance().eventLogger.logError(
                            e.getMessage(),
                            Log.getStackTraceString(e));
                    return null;
                }
                return task.getResult();
            }
        };
    }
}
