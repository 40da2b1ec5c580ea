/* Stand-in for React Native (its Android library needs native code built for phones): */
/* a module that JavaScript finds by its name. */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
