/* Stand-in for React Native (its Android library needs native code built for phones): */
/* the emitter whose events JavaScript hears through DeviceEventEmitter. */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
