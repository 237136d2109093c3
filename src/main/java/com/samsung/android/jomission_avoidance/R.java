package com.samsung.android.jomission_avoidance;

public final class R {
    // private constructor to stop instantiation
    private R() {
    }
}
