/*
 * Fans each broadcast payload out to all registered java.util.Observer instances through one
 * process-wide Observable, setting, notifying and clearing the changed flag under the instance
 * lock.
 */
package com.samsung.android.FactoryTestLauncher.entry;

import java.util.Observable;

public class FTLBroadcastObserver extends Observable {
    private static FTLBroadcastObserver instance = new FTLBroadcastObserver();

    private FTLBroadcastObserver() {
    }

    public static FTLBroadcastObserver getInstance() {
        return instance;
    }

    public void onReceive(Object arg) {
        synchronized (this) {
            setChanged();
            notifyObservers(arg);
            clearChanged();
        }
    }
}
