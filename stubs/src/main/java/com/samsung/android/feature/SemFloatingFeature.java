/*
 * Stand-in for the device framework's floating feature table (the device's framework is not
 * rebuilt). A device reads it from its system image; here each feature is the system property of
 * the same name, which the host sets as the device has it. An absent feature is "" or false.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

public class SemFloatingFeature {
    private static final SemFloatingFeature sInstance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return sInstance;
    }

    public String getString(String key) {
        return SystemProperties.get(key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
