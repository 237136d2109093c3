/*
 * Stand-in for the device framework's SemWindowManager (the device's framework is not rebuilt).
 * It keeps which system keys each component asked to receive; the host has no system key policy
 * that would read it.
 */
package com.samsung.android.view;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

public class SemWindowManager {
    private static final SemWindowManager sInstance = new SemWindowManager();
    private final Map<Integer, ComponentName> mRequests = new HashMap<>();

    public static SemWindowManager getInstance() {
        return sInstance;
    }

    public synchronized boolean requestSystemKeyEvent(int keyCode, ComponentName component, boolean request) {
        if (request) {
            mRequests.put(keyCode, component);
        } else {
            mRequests.remove(keyCode);
        }
        return true;
    }
}
