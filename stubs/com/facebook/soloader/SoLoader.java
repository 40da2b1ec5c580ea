/* Stand-in for React Native's SoLoader, which loads the native libraries built for phones. The
 * stand-in has none to load, so init does nothing. */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
