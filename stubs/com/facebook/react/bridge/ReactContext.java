// Stand-in for React Native (com.facebook.react:react-android), whose core is native code that cannot run on a JVM.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the native modules. There is no JS side: each call made on a JS module is kept, as its
 * method name followed by its arguments, in order, in {@link #getJSCalls()}.
 */
public class ReactContext extends ContextWrapper {
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<List<Object>> mJSCalls = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
            (proxy, method, args) -> {
                List<Object> call = new ArrayList<>();
                call.add(method.getName());
                if (args != null) call.addAll(Arrays.asList(args));
                mJSCalls.add(call);
                return null;
            }));
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) return nativeModuleInterface.cast(module);
        }
        return null;
    }

    public void addNativeModule(NativeModule module) {
        mNativeModules.add(module);
    }

    public List<List<Object>> getJSCalls() {
        return mJSCalls;
    }
}
