/* Stand-in for Flipper, a desktop debugger that a debug build connects to. A release build runs
 * without it (getUseDeveloperSupport() is false), so initializeFlipper does nothing. */
package com.ixlenor;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
    public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    }
}
