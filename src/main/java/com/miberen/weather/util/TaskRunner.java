package com.miberen.weather.util;

import android.os.AsyncTask;

public class TaskRunner {
    /**
     * Runs the task on AsyncTask's thread pool; its result comes back on the main thread.
     */
    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task, Object[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
