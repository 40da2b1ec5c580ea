/* Stand-in for React Native (its Android library needs native code built for phones): */
/* an object from JavaScript; a missing key reads as null. */
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    double getDouble(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    ReadableMapKeySetIterator keySetIterator();
}
