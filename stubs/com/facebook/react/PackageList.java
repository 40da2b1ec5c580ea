/* Stand-in for React Native (its Android library needs native code built for phones): */
/* the autolinked packages; this app links none, so the list starts empty. */
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
