// Stand-in for React Native (com.facebook.react:react-android), whose core is native code that cannot run on a JVM.
package com.facebook.react.defaults;

/** Nothing loads the New Architecture here, so Fabric stays off. */
public final class DefaultNewArchitectureEntryPoint {
    private DefaultNewArchitectureEntryPoint() {}

    public static boolean getFabricEnabled() {
        return false;
    }
}
