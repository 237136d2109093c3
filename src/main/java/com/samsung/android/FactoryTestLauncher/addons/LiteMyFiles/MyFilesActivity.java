/*
 * A file browser that lists one folder at a time through a custom list view, keeping both the
 * folder now shown and the folder treated as the root. The list view, the options menu and a
 * text-input dialog report user actions as messages to one handler, which sends each to a method
 * here. A mode code, shared with the list view through setCurMode, decides what the modify button
 * and the more-functions button do. Copying takes two steps: choosing a file stores its path and
 * shows the modify bar, and pressing Copy then runs a recursive shell copy into the folder being
 * shown. A broadcast receiver shows or hides the SD card button as storage mounts and unmounts,
 * and it is registered only between resume and pause.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.FileUtils;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.PropertyViewerActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.view.MyFilesListView;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.view.StringInputDialog;
import com.samsung.android.FactoryTestLauncher.addons.Shell.Shell;
import com.samsung.android.FactoryTestLauncher.addons.Shell.ShellForMyFiles;
import com.samsung.android.FactoryTestLauncher.modules.ModuleDevice;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class MyFilesActivity extends Activity
{
	private final String CLASS_NAME = "MyFilesActivity";

	/**
	 * The first field is the folder now listed. The second is the folder last opened as root by a
	 * storage button; back press climbs from the first until it equals the second.
	 */
	private String mStrCurPath, mStrCurRootDir;
	/**
	 * Source path of a pending copy. setCopyMode sets it and copy reads it.
	 */
	private String mStrSrcPath;
	/**
	 * Current mode code from FileUtils, mirrored into the list view by setCurMode.
	 */
	private int mnMode;

	private Button mBtnMoreFunc;
	private Button mBtnModify, mBtnCancel;
	private Button mBtnInternalStorage;
	private Button mBtnSdcard;
	private Button mBtnRoot;
	private MyFilesListView mMyFilesListView;

	private HorizontalScrollView mHsvPathIndicator;
	private TextView mTvPathIndicator;
	private LinearLayout mLlModify;
	private LinearLayout mLlNoFilesLayout;

	private ProgressDialog mProgressDialog;

	private StringInputDialog mStringInputDialog;
	
	public static final String ACTION_EXTERNAL_STORAGE_MOUNTED = "com.sec.factory.action.ACTION_EXTERNAL_STORAGE_MOUNTED";
	public static final String ACTION_EXTERNAL_STORAGE_UNMOUNTED = "com.sec.factory.action.ACTION_EXTERNAL_STORAGE_UNMOUNTED";
	public static final String ACTION_VOLUME_STATE_CHANGED = "android.os.storage.action.VOLUME_STATE_CHANGED";

    /**
     * Maps the two custom storage actions, and the volume-state action, onto showing or hiding the
     * SD card button.
     */
    private BroadcastReceiver mExternStorageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_EXTERNAL_STORAGE_MOUNTED)){
				FTLUtil.log_i(CLASS_NAME, "onReceive", "receive ACTION_EXTERNAL_STORAGE_MOUNTED");
				enableSDCard();
			} else if (action.equals(ACTION_EXTERNAL_STORAGE_UNMOUNTED)){
				FTLUtil.log_i(CLASS_NAME, "onReceive", "receive ACTION_EXTERNAL_STORAGE_UNMOUNTED");
				disableSDCard();
			} else if (action.equals(ACTION_VOLUME_STATE_CHANGED)) {
				FTLUtil.log_i(CLASS_NAME, "onReceive", "receive ACTION_VOLUME_STATE_CHANGED");
				// If the extra is missing, the value is -1, which matches neither branch, so the
				// broadcast is ignored.
				int nVolumeState = intent.getIntExtra(
						"android.os.storage.extra.VOLUME_STATE", -1);
				// 2: mounted, 0: unmounted
				if (nVolumeState == 2){
					enableSDCard();
				} else if (nVolumeState == 0){
					disableSDCard();
				}
			}
		};
		
		public void enableSDCard(){
			FTLUtil.log_i(CLASS_NAME, "enableSDCard", "");
			mBtnSdcard.setVisibility(View.VISIBLE);
		}
		
		public void disableSDCard(){
			FTLUtil.log_i(CLASS_NAME, "disableSDCard", "");
			// Any root other than internal storage, such as the card or "/", is replaced by
			// opening internal storage as the new root before the button is hidden.
			if(!mStrCurRootDir.equalsIgnoreCase(FileUtils.EXTERNEL_STORAGE_DIRECTORY)){
				openPath(FileUtils.EXTERNEL_STORAGE_DIRECTORY, true);
			}
			mBtnSdcard.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Called from onResume and paired with unregisterReceiver in onPause, so the receiver only
	 * runs while the screen is in the foreground.
	 */
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_EXTERNAL_STORAGE_MOUNTED);
		filter.addAction(ACTION_EXTERNAL_STORAGE_UNMOUNTED);
		filter.addAction(ACTION_VOLUME_STATE_CHANGED);
		this.registerReceiver(mExternStorageReceiver, filter);
	}

	public void unregisterReceiver() {
		this.unregisterReceiver(mExternStorageReceiver);
	}

	/**
	 * Single dispatch point for actions posted by the list view (given this handler in init), by
	 * the options menu, by the input dialog's finish listener and by copy. Each message code picks
	 * one method, and msg.obj carries a path or a MyFile.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FileUtils.MYFILES_MODE_OPEN_PATH:
				// Folders opened from the list never reset the root, so back press can climb back
				// to it.
				openPath((String) msg.obj, false);
				break;

			case FileUtils.MYFILES_MODE_OPEN_PROPERTY_VIEWER:
				startPropertyViewer();
				break;

			case FileUtils.FROM_MYFILESLV_RENEWAL_PATHINDICATOR:
				// obj is the path to show, and arg1 says whether the folder has files
				// (FileUtils.NO_FILES or not).
				setPathIndicator((String) msg.obj, msg.arg1);
				break;

			case FileUtils.MYFILES_MODE_FILE_COPY:
				FTLUtil.log_i(CLASS_NAME, "handleMessage", "MYFILES_MODE_FILE_COPY");
				setCopyMode((MyFile) msg.obj);
				break;

			case FileUtils.MYFILES_MODE_FILE_REMOVE:
				FTLUtil.log_i(CLASS_NAME, "handleMessage", "MYFILES_MODE_FILE_REMOVE");
				removeFile((MyFile) msg.obj);
				break;

			case FileUtils.MYFILES_MODE_FILE_RENAME:
			case FileUtils.MYFILES_MODE_FILE_NEW_FILE:
			case FileUtils.MYFILES_MODE_FILE_NEW_FOLDER:
				openStringInputDialog(msg.what, (MyFile) msg.obj);
				break;

			case FileUtils.MYFILES_MODE_FILE_FUNCTION_DONE:
				FTLUtil.log_i(CLASS_NAME, "handleMessage", "MYFILES_MODE_FILE_FUNCTION_DONE");
				setNormalMode();
				break;
			}
		}

	};

	public void openStringInputDialog(int nFuntion, MyFile myfile) {
		FTLUtil.log_i(CLASS_NAME, "openStringInputDialog", "mode : "
				+ nFuntion);

		// The function code (rename, new file or new folder) also becomes the current mode; the
		// dialog's finish listener sends MYFILES_MODE_FILE_FUNCTION_DONE to leave it.
		if (myfile.hasWritePermission()) {
			setCurMode(nFuntion);

			// A fresh EditText is built for each call and handed to the dialog with the function
			// code.
			EditText editText = new EditText(this);
			mStringInputDialog.initMode(myfile, nFuntion, editText);
			mStringInputDialog.show();
		} else {
			FTLUtil.log_i(CLASS_NAME, "openStringInputDialog",
					"no write permission to this file");
			String message = "";
			switch (nFuntion) {
			case FileUtils.MYFILES_MODE_FILE_RENAME:
				message = "can't rename\n(no write permission)";
				break;
			case FileUtils.MYFILES_MODE_FILE_NEW_FILE:
				message = "can't create new file\n(no write permission)";
				break;
			case FileUtils.MYFILES_MODE_FILE_NEW_FOLDER:
				message = "can't create new folder\n(no write permission)";
				break;
			}

			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}

	}

	public void setCopyMode(MyFile selectedFile) {
		FTLUtil.log_i(CLASS_NAME, "setCopyMode", "");

		// Only read permission on the source is checked here. Write permission on the destination
		// is checked later in copy.
		if (selectedFile.hasReadPermission()) {
			setCurMode(FileUtils.MYFILES_MODE_FILE_COPY);
			mLlModify.setVisibility(View.VISIBLE);
			mBtnModify.setText("Copy");
			// The path is kept until Copy is pressed, so the user can browse to another folder in
			// between.
			mStrSrcPath = selectedFile.getPath();

		} else {
			FTLUtil.log_i(CLASS_NAME, "setCopyMode",
					"no read permission from source file");
			Toast.makeText(this, "can't copy(no read permission)",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void removeFile(MyFile myfile) {
		FTLUtil.log_i(CLASS_NAME, "removeFile", "");

		// After the shell removal the current folder is reopened so the list drops the deleted
		// entry.
		if (myfile.hasWritePermission()) {
			ShellForMyFiles.getInstance().rm(myfile);
			Toast.makeText(this, "Delete success", Toast.LENGTH_SHORT).show();
			openPath(mStrCurPath, false);
		} else {
			FTLUtil.log_i(CLASS_NAME, "removeFile",
					"no write permission to this file");
			Toast.makeText(this, "can't delete\n(no write permission)",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared exit for copy, rename and create: it hides the modify bar, resets the mode, reloads
	 * the folder and closes the progress dialog.
	 */
	public void setNormalMode() {
		FTLUtil.log_i(CLASS_NAME, "setNormalMode", "");
		mLlModify.setVisibility(View.GONE);
		setCurMode(FileUtils.MYFILES_MODE_NORMAL);
		openPath(mStrCurPath, false);
		hideProgressDialog();
	}

	public void copy() {
		// Does nothing when no source has been chosen.
		if (mStrSrcPath != null) {
			String strDestPath = mStrCurPath;
			
			// The destination is the folder now shown, and ls_ld gives its MyFile so its write
			// permission can be tested.
			MyFile myFile = ShellForMyFiles.getInstance().ls_ld(strDestPath);
			if(myFile.hasWritePermission()){
				// Both paths are single-quoted, so spaces and quotes in names stay part of one
				// argument each.
				String strCmd = "cp -R " + quoteShellArg(mStrSrcPath) + " " + quoteShellArg(strDestPath);
				showProgressDialog("Copying...");
				Shell.getInstance().shell(strCmd);
				// MYFILES_MODE_FILE_FUNCTION_DONE is sent on both branches so the screen always returns to normal mode,
				// which also hides the progress dialog and reloads the listing.
				mHandler.sendEmptyMessage(FileUtils.MYFILES_MODE_FILE_FUNCTION_DONE);
			} else {
				FTLUtil.log_i(CLASS_NAME, "copy", "can't copy\n(no write permission)");
				Toast.makeText(this, "can't copy\n(no write permission)", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(FileUtils.MYFILES_MODE_FILE_FUNCTION_DONE);
			}
		}
	}

	/**
	 * Wraps the whole string in single quotes and turns each inner quote into close-quote, escaped
	 * quote, reopen. For example, it's becomes 'it'\''s'.
	 */
	private static String quoteShellArg(String strArg) {
		return "'" + strArg.replace("'", "'\\''") + "'";
	}

	public void startPropertyViewer() {
		Intent intent = new Intent(this, PropertyViewerActivity.class);
		startActivity(intent);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfiles_filebrowser_layout);

		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver();
	};

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver();
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		FTLUtil.log_i(CLASS_NAME, "onCreateOptionsMenu", "");
		// Items are added by title only, so onOptionsItemSelected identifies them by comparing
		// title text.
		for (int i = 0; i < MENU_CONTENT.length; i++) {
			menu.add(MENU_CONTENT[i]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FTLUtil.log_i(CLASS_NAME, "onOptionsItemSelected", "select item order : " + item.getTitle());

		// The message comes from mHandler, so it is delivered to the same handleMessage switch.
		Message msg = mHandler.obtainMessage();

		// Titles are matched by position in MENU_CONTENT: new file, new folder, property viewer.
		// No match leaves what at 0, which the handler ignores.
		if (MENU_CONTENT[0].equals(item.getTitle())) {
			msg.what = FileUtils.MYFILES_MODE_FILE_NEW_FILE;
		} else if (MENU_CONTENT[1].equals(item.getTitle())) {
			msg.what = FileUtils.MYFILES_MODE_FILE_NEW_FOLDER;
		} else if (MENU_CONTENT[2].equals(item.getTitle())) {
			msg.what = FileUtils.MYFILES_MODE_OPEN_PROPERTY_VIEWER;
		}

		// The current folder is attached as the target for every choice; the property viewer case
		// does not use it.
		MyFile myfile = ShellForMyFiles.getInstance().ls_ld(mStrCurPath);
		msg.obj = myfile;
		mHandler.sendMessage(msg);

		return super.onOptionsItemSelected(item);
	}

	private final String[] MENU_CONTENT = { "Add new file", "Add new folder",
			"Property Viewer" };

	public void setPathIndicator(String strPath, int nMode) {
		FTLUtil.log_i(CLASS_NAME, "setPathIndicator", "path : " + strPath);

		// A path with no slash returns here, before the list or empty-view visibility is changed.
		int nIndex = strPath.lastIndexOf("/");
		if (nIndex == -1)
			return;

		// The no-files view and the list are kept mutually exclusive.
		if (nMode == FileUtils.NO_FILES) {
			FTLUtil.log_i(CLASS_NAME, "setPathIndicator", "no files");
			mLlNoFilesLayout.setVisibility(View.VISIBLE);
			mMyFilesListView.setVisibility(View.GONE);
		} else {
			mLlNoFilesLayout.setVisibility(View.GONE);
			mMyFilesListView.setVisibility(View.VISIBLE);
		}

		// The parent part, from 0 up to the last slash, gets one colour, and the last slash onward
		// gets the other. For example, /a/b/c colours "/a/b" and "/c".
		SpannableStringBuilder spannable = new SpannableStringBuilder(strPath);
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.list_file_subitem_name)), 0, nIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.list_file_item_name)), nIndex, strPath.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTvPathIndicator.setText(spannable);
		// The view scrolls to its right end 100 ms later so the deepest folder name stays in view.
		mHsvPathIndicator.postDelayed(new Runnable() {

			@Override
			public void run() {
				mHsvPathIndicator.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 100);
	};

	/**
	 * Order matters: the list view must be found before openPath, which uses it. openPath must set
	 * mStrCurPath before setPathIndicator reads it.
	 */
	public void init() {
		mProgressDialog = new ProgressDialog(this);
		// When the dialog finishes, the finish listener posts FUNCTION_DONE, which returns the
		// screen to normal mode and reloads the folder.
		mStringInputDialog = new StringInputDialog(this,
				new StringInputDialog.OnInputFinishListener() {

					@Override
					public void onInputFinish() {
						FTLUtil.log_i(CLASS_NAME, "onInputFinish", "");
						mHandler.sendEmptyMessage(FileUtils.MYFILES_MODE_FILE_FUNCTION_DONE);
					}
				});

		mBtnMoreFunc = (Button) findViewById(R.id.myfiles_btn_more_func);
		mBtnMoreFunc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FTLUtil.log_i(CLASS_NAME, "onClick", "more func");
				// The menu opens only in normal mode, not while a copy or input is pending.
				if (getCurMode() == FileUtils.MYFILES_MODE_NORMAL) {
					openOptionsMenu();
				}
			}
		});

		mLlModify = (LinearLayout) findViewById(R.id.ll_myfiles_modify);
		mLlModify.setVisibility(View.GONE);
		mBtnModify = (Button) findViewById(R.id.btn_myfiles_modify);
		mBtnModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copy mode runs the copy into the folder now shown; any other mode only resets to
				// normal mode.
				if (getCurMode() == FileUtils.MYFILES_MODE_FILE_COPY) {
					copy();
				} else {
					// The modify bar is left visible here. Only the cancel button and
					// setNormalMode hide it.
					setCurMode(FileUtils.MYFILES_MODE_NORMAL);
				}
			}
		});
		mBtnCancel = (Button) findViewById(R.id.btn_myfiles_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLlModify.setVisibility(View.GONE);
				setCurMode(FileUtils.MYFILES_MODE_NORMAL);
			}
		});

		mBtnInternalStorage = (Button) findViewById(R.id.btn_myfiles_path_internal_storage);
		mBtnInternalStorage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPath(FileUtils.EXTERNEL_STORAGE_DIRECTORY, true);
			}
		});

		mBtnSdcard = (Button) findViewById(R.id.btn_myfiles_path_sdcard);
		mBtnSdcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FTLUtil.log_i(CLASS_NAME, "SDCard onClick", "");
				String path = null;
				try {
					// The second storage volume is taken as the card. Its /storage/ prefix is
					// swapped for /mnt/media_rw/, so /storage/card becomes /mnt/media_rw/card.
					path = ModuleDevice.instance(MyFilesActivity.this).getStorogeVolumes().get(1).semGetPath();
					if(path == null){
						FTLUtil.log_i(CLASS_NAME, "SDCard onClick", "path is null");
					} else{
						path = path.replace("/storage/", "/mnt/media_rw/");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				openPath(path, true);
			}
		});

		// The root button is found and wired only in super mode.
		if (Config.isSuperMode()) {
			mBtnRoot = (Button) findViewById(R.id.btn_myfiles_path_root);
			mBtnRoot.setVisibility(View.VISIBLE);
			mBtnRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FTLUtil.log_i(CLASS_NAME, "root onClick", "");
					openPath("/", true);
				}
			});
		}

		// This sets the starting SD button state from the memory status; after that, the receiver
		// keeps it current.
		if ("INSERT".equalsIgnoreCase(ModuleDevice.instance()
				.getStatusOfExternalMemory())) {
			mBtnSdcard.setVisibility(View.VISIBLE);
		}

		mHsvPathIndicator = (HorizontalScrollView) findViewById(R.id.myfiles_path_indicator_hsv);
		mTvPathIndicator = (TextView) findViewById(R.id.myfiles_path_indicator_tv);
		mMyFilesListView = (MyFilesListView) findViewById(R.id.myfileslistview_lv);
		mMyFilesListView.setHandler(mHandler);
		
		mLlNoFilesLayout = (LinearLayout) findViewById(R.id.myfiles_ll_nofiles);

		// Internal storage is opened as both the current folder and the root.
		openPath(FileUtils.EXTERNEL_STORAGE_DIRECTORY, true);
		setPathIndicator(mStrCurPath, FileUtils.EXIST_FILES);

		setCurMode(FileUtils.MYFILES_MODE_NORMAL);
	}

	private void showProgressDialog(String message) {
		// If the dialog is already showing, only its message changes; the settings and show() are
		// applied once per showing.
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);

			if (mProgressDialog.isShowing() == false) {
				FTLUtil.log_i(CLASS_NAME, "showProgressDialog", "");
				mProgressDialog.setIndeterminate(true);
				// The dialog is not cancelable, so it stays up until hideProgressDialog is called
				// from setNormalMode.
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		}
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
			FTLUtil.log_i(CLASS_NAME, "hideProgressDialog", "");
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {

		try {
			// At the root, a second press within FINSH_INTERVAL_TIME closes the screen, and the
			// first press only shows a hint. Elsewhere, a press moves to the parent folder.
			if (mStrCurPath.equalsIgnoreCase(mStrCurRootDir)) {
				long tempTime = System.currentTimeMillis();
				long intervalTime = tempTime - backPressedTime;

				// The lower bound rejects a negative interval after a clock change. For example,
				// presses at 10000 and 11500 ms give 1500, which exits, and 10000 and 12500 give
				// 2500, which restarts the wait.
				if (0 <= intervalTime && FINSH_INTERVAL_TIME >= intervalTime) {
					super.onBackPressed();
				} else {
					backPressedTime = tempTime;
					Toast.makeText(getApplicationContext(),
							R.string.backbtn_twice, Toast.LENGTH_SHORT).show();
				}
			} else {
				// The parent is everything before the last slash. A slash at index 0 keeps the
				// leading "/", so /data goes to "/" and /a/b goes to /a.
				int nPos = mStrCurPath.lastIndexOf("/");
				if (nPos == 0) {
					nPos++;
				}
				String strParentPath = mStrCurPath.substring(0, nPos);
				FTLUtil.log_i(CLASS_NAME, "backPressed", "cur path " + strParentPath);
				openPath(strParentPath, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts at 0, so the first press at the root gives a large interval and only shows the hint.
	 */
	private long backPressedTime = 0;
	private final long FINSH_INTERVAL_TIME = 2000; // 2초

	public void openPath(String strPath, boolean isset) {
		// State changes only if the list view accepts the path. On failure the current folder and
		// root stay as they were and a toast is shown.
		if (mMyFilesListView.openPath(strPath)) {
			mStrCurPath = strPath;
			// Passing true also moves the root, which changes where back press stops and what
			// disableSDCard compares against.
			if (isset) {
				FTLUtil.log_i(CLASS_NAME, "openPath", "set root path : " + strPath);
				mStrCurRootDir = mStrCurPath;
			}
			FTLUtil.log_i(CLASS_NAME, "openPath", "path : " + strPath);
		} else {
			FTLUtil.log_i(CLASS_NAME, "openPath", "fail");
			Toast.makeText(getApplicationContext(), "no permission to open",
					Toast.LENGTH_SHORT).show();
		}

	}

	public void setCurMode(int nMode) {
		FTLUtil.log_i(CLASS_NAME, "setCurMode", "curMode : " + nMode);
		mnMode = nMode;
		// The list view gets the same code, so both sides act on one mode.
		mMyFilesListView.setMode(mnMode);
	}

	public int getCurMode() {
		FTLUtil.log_i(CLASS_NAME, "getCurMode", "curMode : " + mnMode);
		return mnMode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FTLUtil.log_i(CLASS_NAME, "onActivityResult", "result : " + resultCode);
		// Any OK result reloads the current folder, so changes made by the launched screen are
		// shown.
		if (resultCode == RESULT_OK) {
			openPath(mStrCurPath, false);
		}
	}
}
