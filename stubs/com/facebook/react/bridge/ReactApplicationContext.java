/* Stand-in for React Native (its Android library needs native code built for phones): */
/* the context that the host makes once for the application. */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
