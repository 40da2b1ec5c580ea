/*
 * React Native package whose createNativeModules gives the bridge a one-element list holding a
 * CreateImage built on the given context.
 */
package com.ixlenor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class RNCreateImage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return List.of(new CreateImage(reactContext));
    }
}
