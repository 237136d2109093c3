/*
 * Stand-in for the device framework's SemDvfsManager (the device's framework is not rebuilt): the
 * host has no CPU frequency to boost, so acquire does nothing.
 */
package com.samsung.android.os;

import android.content.Context;

public class SemDvfsManager {
    public static SemDvfsManager createInstance(Context context, String name, int type) {
        return new SemDvfsManager();
    }

    public void acquire(String packageName) {
    }
}
