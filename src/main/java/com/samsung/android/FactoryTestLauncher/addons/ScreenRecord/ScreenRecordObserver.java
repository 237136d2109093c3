/*
 * A single shared Observable through which screen recording state changes reach registered
 * observers such as ScreenRecordActivity.
 */
package com.samsung.android.FactoryTestLauncher.addons.ScreenRecord;

import java.util.Observable;

/**
 * 画面録画状態の通知用オブザーバ<br>
 * singletonとして、synchronizedで排他的に通知を行う
 */
public class ScreenRecordObserver extends Observable {
	private static ScreenRecordObserver instance = new ScreenRecordObserver();

	public static ScreenRecordObserver getInstance() {
		return instance;
	}

	private ScreenRecordObserver() {
	}

	public void onScreenRecordStateUpdate(Object data) {
		synchronized (this) {
			// notifyObservers does nothing unless this flag is set, and it clears the flag after
			// delivering.
			setChanged();
			notifyObservers(data);
		}
	}
}
