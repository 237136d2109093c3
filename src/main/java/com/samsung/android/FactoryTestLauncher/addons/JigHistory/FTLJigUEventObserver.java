/*
 * Abstract uevent observer carrying a notification number, set once by its constructor and read
 * through getNotiNum.
 */
package com.samsung.android.FactoryTestLauncher.addons.JigHistory;

import android.os.SemUEventObserver;

public abstract class FTLJigUEventObserver extends SemUEventObserver {
    private int mnNotiNum = -1;

    public FTLJigUEventObserver(final int nNotiNum) {
        mnNotiNum = nNotiNum;
    }

    public int getNotiNum() {
        return mnNotiNum;
    }
}
