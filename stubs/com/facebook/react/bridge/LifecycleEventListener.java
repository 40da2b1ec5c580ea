/* Stand-in for React Native (its Android library needs native code built for phones): */
/* hears the host activity's life cycle. */
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
