/*
 * Stand-in for the device framework's CSC feature table (the device's framework is not rebuilt).
 * As SemFloatingFeature, each feature is the system property of the same name.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

public class SemCscFeature {
    private static final SemCscFeature sInstance = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return sInstance;
    }

    public String getString(String key) {
        return SystemProperties.get(key, "");
    }

    public boolean getBoolean(String key, boolean def) {
        String value = SystemProperties.get(key, "");
        return value.isEmpty() ? def : Boolean.parseBoolean(value);
    }
}
