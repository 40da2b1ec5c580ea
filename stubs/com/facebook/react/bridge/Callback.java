/* Stand-in for React Native (its Android library needs native code built for phones): */
/* a function that JavaScript handed to a native method. */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
