// Stand-in for React Native (com.facebook.react:react-android), whose core is native code that cannot run on a JVM.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    /**
     * The context is ignored here, while React Native stores it for getReactApplicationContext().
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
