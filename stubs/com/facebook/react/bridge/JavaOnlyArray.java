// Stand-in for React Native (com.facebook.react:react-android), whose core is native code that cannot run on a JVM.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class JavaOnlyArray implements WritableArray {
    private final ArrayList<Object> mBackingList = new ArrayList<>();

    @Override
    public void pushInt(int value) {
        mBackingList.add(value);
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(mBackingList);
    }
}
