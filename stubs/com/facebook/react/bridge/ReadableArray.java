/* Stand-in for React Native (its Android library needs native code built for phones): */
/* an array from JavaScript. */
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableMap getMap(int index);
}
