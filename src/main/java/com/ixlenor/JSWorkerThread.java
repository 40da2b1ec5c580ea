/*
 * Exposes a run method that wraps JavaScript's callback in a task and hands it to the executor
 * returned by JSThreadHelper.onBackgroundThread. That task invokes the callback with a fixed
 * greeting string.
 */
package com.ixlenor;

import com.ixlenor.ThreadManager.JSThreadHelper;
import com.ixlenor.ThreadManager.UiRelatedTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class JSWorkerThread extends ReactContextBaseJavaModule {

    ReactApplicationContext reactApplicationContext;

    public JSWorkerThread(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.reactApplicationContext = reactApplicationContext;
    }

    @Override
    public String getName() {
        return "JSWorkerThread";
    }

    @ReactMethod
    public void run(final Callback callback) {

        JSThreadHelper.onBackgroundThread().execute(
                new UiRelatedTask<Integer>() {
                    @Override
                    protected Integer doWork() {
                        // doWork calls back to JavaScript directly. Its return value of 1 goes to
                        // thenDoUiRelatedWork, which is empty, so nothing further happens after
                        // the callback.
                        callback.invoke("Hello Android");
                        return 1;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(Integer result) {

                    }
                }
        );

    }
}
