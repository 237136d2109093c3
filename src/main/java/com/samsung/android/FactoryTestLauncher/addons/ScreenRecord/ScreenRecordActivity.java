/*
 * Screen that starts and stops screen recording, picks its encoding quality and lists the recorded
 * mp4 files in /sdcard/log/scrrcd/. User actions go to the ScreenRecordServiceManager singleton.
 * State changes reported through ScreenRecordObserver come back in update and resync the toggle,
 * the quality radio buttons and the file list. Quality is held as 0, 1 or 2 for low, mid and high
 * in both directions. While recording, the quality buttons are disabled and tapping a file shows a
 * toast instead of opening VideoViewerActivity.
 */
package com.samsung.android.FactoryTestLauncher.addons.ScreenRecord;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.VideoViewerActivity;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 画面録画アクビィティ<br>
 * 録画の開始、オプション設定、録画ファイルの参照、ファイルの削除機能を提供する
 */
public class ScreenRecordActivity extends Activity implements Observer {
	private final String CLASS_NAME = "ScreenRecordActivity";

	private RadioGroup mRgEncordingQuality;
	private ToggleButton mTgbtnOnOff;
	private ListView mLvRecordFile;
	private Button mBtnEraseAll;
	private LinearLayout mLlNoFiles;
	/**
	 * The last quality picked here, 0 low, 1 mid or 2 high, which is passed to
	 * startScreenRecording.
	 */
	private int mnEncordingQuality;

	/**
	 * （オーバライド）<br>
	 * 初期化を行う<br>
	 * 初期化を行う
	 * 
	 * @param savedInstanceState
	 *            savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FTLUtil.log_i(CLASS_NAME, "onCreate", "");
		setContentView(R.layout.screenrecord_layout);

		init();
		initFileListView();
		// Registering after the views are set up means update can touch them as soon as a
		// notification arrives.
		ScreenRecordObserver.getInstance().addObserver(this);
	}

	/**
	 * （オーバライド）<br>
	 * 終了処理を行う<br>
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FTLUtil.log_i(CLASS_NAME, "onDestroy", "");
		// Without this, the singleton would keep a reference to the destroyed activity and keep
		// calling update on it.
		ScreenRecordObserver.getInstance().deleteObserver(this);
	}

	/**
	 * 初期化<br>
	 * 初期化を行う
	 */
	private void init() {
		FTLUtil.log_i(CLASS_NAME, "init", "");
		mRgEncordingQuality = (RadioGroup) findViewById(R.id.screenrecord_encordingquality_rg);
		mRgEncordingQuality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown id leaves the previous value, which is still sent to the manager
				// below.
				switch (checkedId) {
				case R.id.screenrecord_encordingquality_high_rb:
					mnEncordingQuality = 2;
					break;
				case R.id.screenrecord_encordingquality_mid_rb:
					mnEncordingQuality = 1;
					break;
				case R.id.screenrecord_encordingquality_low_rb:
					mnEncordingQuality = 0;
					break;
				}

				FTLUtil.log_i(CLASS_NAME, "onCheckedChanged", "rg : " + mnEncordingQuality);
				ScreenRecordServiceManager.getInstance(ScreenRecordActivity.this).setEncordingQuality(mnEncordingQuality);
			}
		});

		mTgbtnOnOff = (ToggleButton) findViewById(R.id.screenrecord_tgbtn);
		mTgbtnOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FTLUtil.log_i(CLASS_NAME, "onCheckedChanged", "tg : " + isChecked);
				if (isChecked) {
					// The selected quality is passed along, and the options are then locked so it
					// can't change while recording.
					ScreenRecordServiceManager.getInstance(ScreenRecordActivity.this).startScreenRecording(mnEncordingQuality);
					enableOptions(false);
				} else {
					ScreenRecordServiceManager.getInstance(ScreenRecordActivity.this).stopScreenRecording();
					enableOptions(true);
				}

				// The list is refreshed on both start and stop, so a finished recording appears.
				initFileListView();
			}
		});

		// Checks the radio button matching the manager's stored quality; for a changed selection
		// this also fires the listener above.
		updateEncordingQualityOption();
		
		// Syncs the toggle with a recording that is already running, for example when the screen
		// is reopened during a recording.
		if (ScreenRecordServiceManager.getInstance(this).isRecording()) {
			mTgbtnOnOff.setChecked(true);
			enableOptions(false);
		} else {
			mTgbtnOnOff.setChecked(false);
			enableOptions(true);
		}
	}

	/**
	 * ファイルリスト初期化・ファイル更新<br>
	 * ファイルリスト初期化・ファイル更新を行う
	 */
	private void initFileListView() {
		FTLUtil.log_i(CLASS_NAME, "initFileListView", "");

		mLvRecordFile = (ListView) findViewById(R.id.screenrecord_file_lv);
		mLlNoFiles = (LinearLayout) findViewById(R.id.screenrecord_nofile_ll);

		File folder = new File("/sdcard/log/scrrcd/");
		File[] files = folder.listFiles();
		// The empty check counts every entry in the folder, so the no-files panel shows only when
		// the folder is missing, unreadable or empty.
		if (files == null || files.length == 0) {
			FTLUtil.log_i(CLASS_NAME, "initFileListView", "there is no files");
			mLvRecordFile.setVisibility(View.GONE);
			mLlNoFiles.setVisibility(View.VISIBLE);
		} else {
			mLvRecordFile.setVisibility(View.VISIBLE);
			mLlNoFiles.setVisibility(View.GONE);

			// ソートを行う(old→new)
			Comparator<File> comp = new Comparator<File>() {
			public int compare(File file1, File file2) {
					// Orders by lastModified ascending, so the oldest recording is listed first.
					if (file1.lastModified() == file2.lastModified()) {
						return 0;
					} else if (file1.lastModified() > file2.lastModified()) {
						return 1;
					} else {
						return -1;
					}
				}
			};
			Arrays.sort(files, comp);

			List<String> items = new ArrayList<String>();
			for (int i = 0; i < files.length; i++) {
				String filename = files[i].getName();
				// For clip.mp4, lastIndexOf gives 4 and idx is 5, so the extension is mp4; a name
				// with no dot gives idx 0 and an empty extension. The match is case-sensitive.
				int idx = filename.lastIndexOf(".") + 1;
				String extension = (idx == 0) ? "" : filename.substring(idx);
				if ("mp4".equals(extension)) {
					items.add(filename);
				}
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					TextView tv = (TextView) v.findViewById(android.R.id.text1);
					// getDimension returns pixels, so the size is applied in px units.
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.screenrecord_subcontent_size));
					tv.setTextColor(Color.BLACK);
					return v;
				}
			};

			mLvRecordFile.setAdapter(adapter);

			// Set only when files exist. The list holds bare names, so the folder path is
			// prepended again here.
			mLvRecordFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!ScreenRecordServiceManager.getInstance(ScreenRecordActivity.this).isRecording()) {
						String path = (String) parent.getItemAtPosition(position);
						FTLUtil.log_i(CLASS_NAME, "onItemClick", "" + position + "th path : " + "/sdcard/log/scrrcd/" + path);
						Intent intent = new Intent(ScreenRecordActivity.this, VideoViewerActivity.class);
						intent.putExtra("FILE_PATH", "/sdcard/log/scrrcd/" + path);
						startActivity(intent);
					} else {
						FTLUtil.log_i(CLASS_NAME, "onItemClick", "now recording ......");
						Toast.makeText(getApplicationContext(), "can't play video while recording ...", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		mBtnEraseAll = (Button) findViewById(R.id.screenrecord_eraseall_btn);
		// Rebound on every refresh; it rereads the folder rather than using the list shown.
		mBtnEraseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File folder = new File("/sdcard/log/scrrcd/");
				File[] files = folder.listFiles();

				if (files == null || files.length == 0) {
					FTLUtil.log_i(CLASS_NAME, "onClick", "there is no files");
					mLvRecordFile.setVisibility(View.GONE);
					mLlNoFiles.setVisibility(View.VISIBLE);
				} else {
					FTLUtil.log_i(CLASS_NAME, "onClick", "erase all");
					for (int i = 0; i < files.length; i++) {
						// Deletes every entry listed, not only mp4 files, and ignores the result
						// of delete.
						files[i].delete();
					}

					// Runs only after deleting, so the refresh decides which panel shows.
					initFileListView();
				}
			}
		});
	}

	/**
	 * 録画オプションの有効/無効設定<br>
	 * 録画オプションの有効/無効を設定する
	 * 
	 * @param enable
	 *            有効/無効
	 */
	private void enableOptions(boolean enable) {
		FTLUtil.log_i(CLASS_NAME, "enableOptions", "" + enable);
		// Each child is disabled in turn because disabling the group alone does not disable its
		// buttons.
		for (int i = 0; i < mRgEncordingQuality.getChildCount(); i++) {
			mRgEncordingQuality.getChildAt(i).setEnabled(enable);
		}
	}

	/**
	 * 画質オプション指定<br>
	 * 画質オプションにより対応するオプションを選択状態にする
	 */
	private void updateEncordingQualityOption() {
		FTLUtil.log_i(CLASS_NAME, "updateEncordingQualityOption", "");
		// Any value other than 0, 1 or 2 leaves the current selection.
		switch(ScreenRecordServiceManager.getInstance(this).getEncordingQuality()) {
			case 2: {
			mRgEncordingQuality.check(R.id.screenrecord_encordingquality_high_rb);
				break;
			}
			case 1:	{
				mRgEncordingQuality.check(R.id.screenrecord_encordingquality_mid_rb);
				break;
			}
			case 0: {
				mRgEncordingQuality.check(R.id.screenrecord_encordingquality_low_rb);
				break;
			}
		}

	}


	/**
	 * 録画アクティビティの更新<br>
	 * 録画アクティビティの更新を行う
	 * 
	 * @param observable
	 *            オブザーバ
	 * @param data
	 *            画面録画の状態オブジェクト
	 */
	@Override
	public void update(Observable observable, Object data) {
		// data must be a ScreenRecordState, or this cast throws ClassCastException. update runs on
		// whichever thread posted the notification.
		ScreenRecordState state = (ScreenRecordState) data;
		if (state.getState() == ScreenRecordState.QUALITY_CHANGED) {
			FTLUtil.log_i(CLASS_NAME, "update", "change encording quality : " + state.getArgu());
			updateEncordingQualityOption();
		} else if (state.getState() == ScreenRecordState.STARTED) {
			// Acts only when the toggle disagrees with the reported state, so a start begun from
			// this screen, already checked, is not handled twice.
			if (!mTgbtnOnOff.isChecked()) {
				mTgbtnOnOff.setChecked(true);
				enableOptions(false);
				initFileListView();
			}
		} else if (state.getState() == ScreenRecordState.STOPPED) {
			FTLUtil.log_i(CLASS_NAME, "update", "SRS_STATE_RECORDING_START");
			if (mTgbtnOnOff.isChecked()) {
				mTgbtnOnOff.setChecked(false);
				enableOptions(true);
				initFileListView();
			}
		} else if (state.getState() == ScreenRecordState.ERASED) {
			FTLUtil.log_i(CLASS_NAME, "update", "erase all");
			initFileListView();
		}
	}
}
