/*
 * React Native package whose createNativeModules returns one NotificationView, built on the given
 * context together with a LayoutInflater taken from that same context.
 */
package com.ixlenor;

import android.view.LayoutInflater;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class RNNotificationView implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return List.of(new NotificationView(reactContext, LayoutInflater.from(reactContext)));
    }
}
