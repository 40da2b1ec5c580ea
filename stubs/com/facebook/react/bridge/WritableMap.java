/* Stand-in for React Native (its Android library needs native code built for phones): */
/* an object built for JavaScript. */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putArray(String key, ReadableArray value);

    void putMap(String key, ReadableMap value);
}
