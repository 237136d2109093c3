/*
 * An immutable value handed to ScreenRecordObserver: one state code and an argument whose kind
 * depends on that code.
 */
package com.samsung.android.FactoryTestLauncher.addons.ScreenRecord;

/**
 * 画面録画の状態<br>
 * 1 録画開始, 2 録画停止, 3 画質変更 (argu = 画質), 4 全削除
 */
public class ScreenRecordState {
	public static final int STARTED = 1;
	public static final int STOPPED = 2;
	public static final int QUALITY_CHANGED = 3;
	public static final int ERASED = 4;

	private final int mnState;
	/**
	 * The file path for STARTED and STOPPED, and null for ERASED, as ScreenRecordServiceManager
	 * sends them.
	 */
	private final Object mArgu;

	public ScreenRecordState(int state, Object argu) {
		mnState = state;
		mArgu = argu;
	}

	public int getState() {
		return mnState;
	}

	public Object getArgu() {
		return mArgu;
	}
}
