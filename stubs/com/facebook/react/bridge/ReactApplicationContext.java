// Stand-in for React Native (com.facebook.react:react-android), whose core is native code that cannot run on a JVM.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
