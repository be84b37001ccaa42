/*
 * Adds two helpers for Bolts tasks. One waits on another task in the background under a deadline.
 * The other adapts a continuation with no return value to Bolts' Continuation returning Void.
 */
package com.taldavia.core.tools;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

public class BoltExtension {

    public static <T> Task<T> taskWithTimeout(final Task<T> task, final long timeout) {
        // The returned task polls the wrapped task every 10 ms; a timeout does not cancel the
        // wrapped task.
        return Task.callInBackground(new Callable<T>() {
            public T call() throws Exception {
                long timeoutLocal = timeout;
                // Each check comes after a sleep, so a timeout of 25 gives three checks, about 30
                // ms. A timeout of zero or less throws TimeoutException at once.
                while (timeoutLocal > 0) {
                    timeoutLocal -= 10;
                    Thread.sleep(10);
                    if (task.isCompleted()) {
                        if (task.isFaulted()) throw task.getError();
                        if (task.isCancelled()) throw new CancellationException();
                        return task.getResult();
                    }
                }
                throw new TimeoutException();
            }
        });
    }

    public interface VoidContinuation<TTaskResult> {
        void then(Task<TTaskResult> task) throws Exception;
    }

    public static <TTaskResult> Continuation<TTaskResult, Void> voidContinuation(final VoidContinuation<TTaskResult> continuation) {
        return new Continuation<TTaskResult, Void>() {
            @Override
            public Void then(Task<TTaskResult> task) throws Exception {
                continuation.then(task);
                // null is the only value of Void.
                return null;
            }
        };
    }

}
