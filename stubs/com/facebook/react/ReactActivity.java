/* Stand-in for React Native (its Android library needs native code built for phones): */
/* the activity that hosts React Native: while resumed it is the modules' current activity, its
 * results reach the modules' activity listeners and its destruction their onHostDestroy. */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;

public class ReactActivity extends Activity {
    private ReactContext reactContext() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        reactContext().onHostDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reactContext().onActivityResult(this, requestCode, resultCode, data);
    }
}
