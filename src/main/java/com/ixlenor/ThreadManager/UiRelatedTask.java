/*
 * A task for JSThreadHelper's executor: doWork runs on the thread that runs the task, then its
 * result goes to thenDoUiRelatedWork on the main thread.
 */
package com.ixlenor.ThreadManager;

import android.os.Handler;
import android.os.Looper;

public abstract class UiRelatedTask<T> implements Runnable {

    protected abstract T doWork();

    protected abstract void thenDoUiRelatedWork(T result);

    @Override
    public final void run() {
        final T result = doWork();
        new Handler(Looper.getMainLooper()).post(() -> thenDoUiRelatedWork(result));
    }
}
