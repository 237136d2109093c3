package com.samsung.android.FactoryTestLauncher.addons.ScreenRecord;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.FactoryTestLauncher.entry.FTLBroadcastReceiver;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 画面録画の管理<br>
 * Keeps the recording state and the encoding quality (0 low, 1 mid, 2 high), records into
 * Support.Kernel.SCRRCD_SAVE_PATH as .mp4 files and tells ScreenRecordObserver each change on the
 * main thread.
 */
public class ScreenRecordServiceManager {
	private static final String CLASS_NAME = "ScreenRecordServiceManager";
	private static final String EXTRA_QUALITY = "QUALITY";
	private static final int[] BIT_RATES = {2000000, 6000000, 12000000};

	private static ScreenRecordServiceManager sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaRecorder mRecorder;
	private String mStrRecordFile;
	private boolean mIsRecording = false;
	private int mnEncordingQuality = 1;

	public static synchronized ScreenRecordServiceManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ScreenRecordServiceManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private ScreenRecordServiceManager(Context context) {
		mContext = context;
	}

	/** The recorder is the framework's MediaRecorder, so there is no service to connect first. */
	public void bindScreenRecordService() {
		FTLUtil.log_i(CLASS_NAME, "bindScreenRecordService", "");
	}

	public synchronized boolean isRecording() {
		return mIsRecording;
	}

	public synchronized int getEncordingQuality() {
		return mnEncordingQuality;
	}

	public synchronized void setEncordingQuality(int quality) {
		if (quality < 0 || quality >= BIT_RATES.length) {
			return;
		}
		mnEncordingQuality = quality;
		notifyState(ScreenRecordState.QUALITY_CHANGED, quality);
	}

	/** Starts recording at the given quality, or at the current one for -1. */
	public synchronized void startScreenRecording(int quality) {
		if (mIsRecording) {
			return;
		}
		if (quality != -1) {
			setEncordingQuality(quality);
		}
		new File(Support.Kernel.SCRRCD_SAVE_PATH).mkdirs();
		mStrRecordFile = Support.Kernel.SCRRCD_SAVE_PATH + Support.Kernel.SCRRCD_SAVE_FILENAME + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
		FTLUtil.log_i(CLASS_NAME, "startScreenRecording", mStrRecordFile);
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setVideoEncodingBitRate(BIT_RATES[mnEncordingQuality]);
			mRecorder.setOutputFile(mStrRecordFile);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			FTLUtil.log_e(e);
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mIsRecording = true;
		notifyState(ScreenRecordState.STARTED, mStrRecordFile);
	}

	public synchronized void stopScreenRecording() {
		if (!mIsRecording) {
			return;
		}
		FTLUtil.log_i(CLASS_NAME, "stopScreenRecording", mStrRecordFile);
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			FTLUtil.log_e(e);
		}
		mRecorder.release();
		mRecorder = null;
		mIsRecording = false;
		notifyState(ScreenRecordState.STOPPED, mStrRecordFile);
	}

	/** For a dump: stops, copies the latest recording to SCRRCD_DUMP_PATH, and starts again. */
	public synchronized void restartScreenRecording() {
		if (!mIsRecording) {
			return;
		}
		String recorded = mStrRecordFile;
		stopScreenRecording();
		if (new File(recorded).exists()) {
			new File(Support.Kernel.SCRRCD_DUMP_PATH).mkdirs();
			Support.Kernel.copyFile(recorded, Support.Kernel.SCRRCD_DUMP_PATH
					+ new File(recorded).getName().replace(Support.Kernel.SCRRCD_SAVE_FILENAME,
							Support.Kernel.SCRRCD_DUMP_FILENAME));
		}
		startScreenRecording(-1);
	}

	public void setQualityofScrrcd(Context context, Intent intent) {
		int quality = intent.getIntExtra(EXTRA_QUALITY, -1);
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
					res &= file.delete();
				}
			}
			notifyState(ScreenRecordState.ERASED, null);
		}
		Intent response = new Intent(FTLBroadcastReceiver.FTLBR_RESPONSE_SCR_RECORD_ERASE_ALL);
		response.putExtra("res", res);
		context.sendBroadcast(response);
	}

	private void notifyState(final int state, final Object argu) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ScreenRecordObserver.getInstance().onScreenRecordStateUpdate(new ScreenRecordState(state, argu));
			}
		});
	}
}
