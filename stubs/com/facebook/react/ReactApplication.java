/* Stand-in for React Native (its Android library needs native code built for phones): */
/* an application that holds a React Native host. */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
