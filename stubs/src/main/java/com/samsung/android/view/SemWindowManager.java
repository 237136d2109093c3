/*
 * Stand-in for the device framework's SemWindowManager (the device's framework is not rebuilt).
 * The host has no system key policy, so a request for a component's system keys is only granted.
 */
package com.samsung.android.view;

import android.content.ComponentName;

public class SemWindowManager {
    private static final SemWindowManager sInstance = new SemWindowManager();

    public static SemWindowManager getInstance() {
        return sInstance;
    }

    public boolean requestSystemKeyEvent(int keyCode, ComponentName component, boolean request) {
        return true;
    }
}
