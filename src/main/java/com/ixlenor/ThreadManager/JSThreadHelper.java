/*
 * Gives the executor on which the JavaScript-facing modules run work off the main thread.
 */
package com.ixlenor.ThreadManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class JSThreadHelper {

    private static final Executor BACKGROUND = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "JSThreadHelper");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor onBackgroundThread() {
        return BACKGROUND;
    }
}
