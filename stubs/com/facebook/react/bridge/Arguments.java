/* Stand-in for React Native (its Android library needs native code built for phones): */
/* makes the maps and arrays that go to JavaScript. */
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
