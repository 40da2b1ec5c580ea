/* Stand-in for React Native (its Android library needs native code built for phones): */
/* the context that modules share: the current activity, the listeners of the activity's life and
 * results, and the event emitter whose events reach JavaScript's listeners. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
    private final List<RCTDeviceEventEmitter> jsListeners = new CopyOnWriteArrayList<>();
    private final RCTDeviceEventEmitter emitter = (eventName, data) -> {
        for (RCTDeviceEventEmitter listener : jsListeners) listener.emit(eventName, data);
    };
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    /** JavaScript's DeviceEventEmitter.addListener: the listener hears every event sent. */
    public void addDeviceEventListener(RCTDeviceEventEmitter listener) {
        jsListeners.add(listener);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : lifecycleListeners) listener.onHostResume();
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : lifecycleListeners) listener.onHostDestroy();
        currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
