/* Stand-in for React Native (its Android library needs native code built for phones): */
/* an array built for JavaScript. */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushDouble(double value);

    void pushBoolean(boolean value);

    void pushArray(ReadableArray value);

    void pushMap(ReadableMap value);
}
