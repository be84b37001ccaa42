// Stand-in for Google Play services' GcmNetworkManager (not served by any registry): runs each scheduled task's GcmTaskService.onRunTask on a background thread.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Tasks live only in this process's memory and are lost when it ends. The service class is
 * instantiated directly rather than started by the system, and a task runs once its window start
 * has passed, with no regard to the window end.
 */
public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static final String TAG = "GcmNetworkManager";
    private static final long RESCHEDULE_DELAY_SECONDS = 30;

    /** One thread, so tasks never run at the same time. */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    /** Tags waiting to run: scheduling a tag again before it has started keeps the one already waiting. */
    private static final Set<String> pending = new HashSet<>();

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(Task task) {
        long delay = task instanceof OneoffTask ? ((OneoffTask) task).getWindowStart() : 0;
        schedule(task, delay);
    }

    private void schedule(final Task task, long delaySeconds) {
        synchronized (pending) {
            if (!pending.add(task.getTag())) {
                return;
            }
        }
        EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    pending.remove(task.getTag());
                }
                int result;
                try {
                    GcmTaskService service = task.getService().newInstance();
                    service.attach(context);
                    service.onCreate();
                    try {
                        result = service.onRunTask(new TaskParams(task.getTag(), new Bundle()));
                    } finally {
                        service.onDestroy();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Task " + task.getTag() + " failed", e);
                    result = RESULT_FAILURE;
                }
                Log.d(TAG, "Task " + task.getTag() + " ran with result " + result);
                // A rescheduled task waits a fixed 30 seconds, whereas Play services retries with
                // backoff.
                if (result == RESULT_RESCHEDULE) {
                    schedule(task, RESCHEDULE_DELAY_SECONDS);
                }
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }
}
