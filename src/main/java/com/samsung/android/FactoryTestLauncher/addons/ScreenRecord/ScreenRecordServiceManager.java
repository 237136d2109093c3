/*
 * Runs as a process-wide singleton. bindScreenRecordService must run, and its connection arrive,
 * before startScreenRecording does anything, because mRecorder stays null until then. The state
 * methods synchronize on the instance, and restartScreenRecording relies on that lock being
 * reentrant to call stop and start while holding it. Results go out two ways: observer
 * notifications through notifyState, and response broadcasts from the broadcast-driven methods.
 */
package com.samsung.android.FactoryTestLauncher.addons.ScreenRecord;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.FactoryTestLauncher.entry.FTLBroadcastReceiver;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 画面録画の管理<br>
 * Keeps the recording state and the encoding quality (0 low, 1 mid, 2 high), has the device's
 * screen recorder service record into Support.Kernel.SCRRCD_SAVE_PATH as .mp4 files, and tells
 * ScreenRecordObserver each change on the main thread. The recorder's binder takes two calls,
 * each returning when done: START with the file's path and the bit rate, and STOP, which saves
 * the file.
 */
public class ScreenRecordServiceManager {
	private static final String CLASS_NAME = "ScreenRecordServiceManager";
	public static final ComponentName RECORDER = new ComponentName("com.android.screenrecorder",
			"com.android.screenrecorder.ScreenRecorderService");
	private static final int START = 1;
	private static final int STOP = 2;
	private static final String EXTRA_QUALITY = "QUALITY";
	/**
	 * Indexed by quality: 0 gives 2000000, 1 gives 6000000 and 2 gives 12000000. Its length also
	 * bounds every quality check.
	 */
	private static final int[] BIT_RATES = {2000000, 6000000, 12000000};

	private static ScreenRecordServiceManager sInstance;

	private final Context mContext;
	/**
	 * Bound to the main looper so that notifyState can post to it from other threads.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IBinder mRecorder;
	private String mStrRecordFile;
	private boolean mIsRecording = false;
	private int mnEncordingQuality = 1;

	public static synchronized ScreenRecordServiceManager getInstance(Context context) {
		if (sInstance == null) {
			// The application context keeps the singleton from holding whichever component called
			// first.
			sInstance = new ScreenRecordServiceManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private ScreenRecordServiceManager(Context context) {
		mContext = context;
	}

	public void bindScreenRecordService() {
		FTLUtil.log_i(CLASS_NAME, "bindScreenRecordService", "");
		mContext.bindService(new Intent().setComponent(RECORDER), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				FTLUtil.log_i(CLASS_NAME, "onServiceConnected", name.getClassName());
				// Cleared on disconnect; after that, start calls are logged and ignored.
				mRecorder = service;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mRecorder = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	public synchronized boolean isRecording() {
		return mIsRecording;
	}

	public synchronized int getEncordingQuality() {
		return mnEncordingQuality;
	}

	public synchronized void setEncordingQuality(int quality) {
		// Out-of-range values are ignored and send no notification.
		if (quality < 0 || quality >= BIT_RATES.length) {
			return;
		}
		mnEncordingQuality = quality;
		notifyState(ScreenRecordState.QUALITY_CHANGED, quality);
	}

	/** Starts recording at the given quality, or at the current one for -1. */
	public synchronized void startScreenRecording(int quality) {
		if (mIsRecording || mRecorder == null) {
			FTLUtil.log_i(CLASS_NAME, "startScreenRecording", "recording : " + mIsRecording + ", recorder : " + mRecorder);
			return;
		}
		if (quality != -1) {
			// An out-of-range quality is ignored here too, so recording starts at the current
			// quality. A valid one notifies QUALITY_CHANGED before STARTED.
			setEncordingQuality(quality);
		}
		new File(Support.Kernel.SCRRCD_SAVE_PATH).mkdirs();
		// The milliseconds keep file names distinct when a recording starts within the same second
		// as the last one, as restart can do.
		mStrRecordFile = Support.Kernel.SCRRCD_SAVE_PATH + Support.Kernel.SCRRCD_SAVE_FILENAME + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
		FTLUtil.log_i(CLASS_NAME, "startScreenRecording", mStrRecordFile);
		Parcel data = Parcel.obtain();
		data.writeString(mStrRecordFile);
		data.writeInt(BIT_RATES[mnEncordingQuality]);
		// mIsRecording turns on only when the binder reports the START call handled; a
		// RemoteException or a false result leaves it off.
		if (call(START, data)) {
			mIsRecording = true;
			notifyState(ScreenRecordState.STARTED, mStrRecordFile);
		}
	}

	public synchronized void stopScreenRecording() {
		if (!mIsRecording) {
			return;
		}
		FTLUtil.log_i(CLASS_NAME, "stopScreenRecording", mStrRecordFile);
		// The STOP result isn't checked: the state always goes to stopped, and STOPPED carries the
		// file that was being written.
		call(STOP, Parcel.obtain());
		mIsRecording = false;
		notifyState(ScreenRecordState.STOPPED, mStrRecordFile);
	}

	/** For a dump: stops, copies the recording to SCRRCD_DUMP_PATH, and starts again. */
	public synchronized void restartScreenRecording() {
		if (!mIsRecording) {
			return;
		}
		stopScreenRecording();
		// Read after the stop, while mStrRecordFile still names the finished file; the start below
		// replaces it.
		File recorded = new File(mStrRecordFile);
		new File(Support.Kernel.SCRRCD_DUMP_PATH).mkdirs();
		Support.Kernel.copyFile(recorded.getPath(), Support.Kernel.SCRRCD_DUMP_PATH + recorded.getName()
				.replace(Support.Kernel.SCRRCD_SAVE_FILENAME, Support.Kernel.SCRRCD_DUMP_FILENAME));
		startScreenRecording(-1);
	}

	private boolean call(int code, Parcel data) {
		try {
			// With no reply parcel and flags 0, the call blocks until the recorder returns.
			return mRecorder.transact(code, data, null, 0);
		} catch (RemoteException e) {
			FTLUtil.log_e(e);
			return false;
		} finally {
			// Recycled on every path, so callers must not reuse data after call.
			data.recycle();
		}
	}

	public void setQualityofScrrcd(Context context, Intent intent) {
		int quality = intent.getIntExtra(EXTRA_QUALITY, -1);
		// A missing extra defaults to -1 and fails, as does any value while recording. The
		// response is sent either way.
		boolean res = quality >= 0 && quality < BIT_RATES.length && !isRecording();
		if (res) {
			setEncordingQuality(quality);
		}
		Intent response = new Intent(FTLBroadcastReceiver.FTLBR_RESPONSE_SCR_RECORD_SET_QUALITY);
		response.putExtra("res", res);
		context.sendBroadcast(response);
	}

	public void responseQualityOfScrrcd(Context context) {
		Intent response = new Intent(FTLBroadcastReceiver.FTLBR_RESPONSE_SCR_RECORD_GET_QUALITY);
		response.putExtra(EXTRA_QUALITY, getEncordingQuality());
		context.sendBroadcast(response);
	}

	public void eraseAllScrRecordFiles(Context context) {
		boolean res = !isRecording();
		if (res) {
			File[] files = new File(Support.Kernel.SCRRCD_SAVE_PATH).listFiles();
			if (files != null) {
				for (File file : files) {
					// res ends false if any delete fails, including one on a subfolder that isn't
					// empty. A missing folder gives a null listing and counts as success.
					res &= file.delete();
				}
			}
			// ERASED is sent whenever nothing is recording, even if some deletes failed.
			notifyState(ScreenRecordState.ERASED, null);
		}
		Intent response = new Intent(FTLBroadcastReceiver.FTLBR_RESPONSE_SCR_RECORD_ERASE_ALL);
		response.putExtra("res", res);
		context.sendBroadcast(response);
	}

	/**
	 * Tells the observers at once on the main thread, so that a screen that follows the state sees
	 * each change before the next one; from another thread the change is posted to it.
	 */
	private void notifyState(final int state, final Object argu) {
		Runnable notify = new Runnable() {
			@Override
			public void run() {
				ScreenRecordObserver.getInstance().onScreenRecordStateUpdate(new ScreenRecordState(state, argu));
			}
		};
		// On the main thread, the observers run inside the caller's synchronized method, before it
		// returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notify.run();
		} else {
			mHandler.post(notify);
		}
	}
}
