// Stand-in for React Native (com.facebook.react:react-android), whose core is native code that cannot run on a JVM.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A plain map whose contents a run reads with {@link #toHashMap()}; arrays are read as lists. */
public class JavaOnlyMap implements WritableMap {
    private final HashMap<String, Object> mBackingMap = new HashMap<>();

    /**
     * Unlike React Native's map, this one has no string, double, map or null puts.
     */
    @Override
    public void putBoolean(String key, boolean value) {
        mBackingMap.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mBackingMap.put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        mBackingMap.put(key, value);
    }

    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>(mBackingMap);
        map.replaceAll((key, value) -> value instanceof JavaOnlyArray ? ((JavaOnlyArray) value).toArrayList() : value);
        return map;
    }
}
