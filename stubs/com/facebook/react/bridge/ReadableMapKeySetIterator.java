/* Stand-in for React Native (its Android library needs native code built for phones): */
/* walks the keys of a map from JavaScript. */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
