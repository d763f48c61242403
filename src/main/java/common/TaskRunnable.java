package common;

import android.util.Log;

import lib.common.util.AbortableCallable;

/**
 * Runs an {@link AbortableCallable} on an executor. The result is dropped; an exception from the
 * task is logged, so a failing task does not kill the executor's thread.
 */
public class TaskRunnable<T> implements Runnable {

    private static final String TAG = TaskRunnable.class.getSimpleName();

    private final AbortableCallable<T> mTask;

    public TaskRunnable(AbortableCallable<T> task) {
        mTask = task;
    }

    public void abort() {
        mTask.abort();
    }

    @Override
    public void run() {
        try {
            mTask.call();
        } catch (Exception e) {
            Log.w(TAG, "Task failed", e);
        }
    }
}
