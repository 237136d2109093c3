/*
 * Lists one folder's entries and turns taps into Handler messages or viewer launches. openPath
 * fetches the folder entry and then its listing from the ShellForMyFiles singleton, swaps in a new
 * FileAdapter and records the path. onFileSelected and showModifyPopup route each tap by entry
 * type and by mnMode, so the owner uses setMode to make the same list serve for browsing or for
 * choosing a copy target. Every outgoing event goes through sendMessage, which needs setHandler to
 * have been called first.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.MyFile;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.FileUtils;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.UnGZipFile;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.FileEditActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.ImageViewerActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.TxtViewerActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.VideoViewerActivity;
import com.samsung.android.FactoryTestLauncher.addons.Shell.ShellForMyFiles;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

/**
 * Lists one folder through ShellForMyFiles. A tap on a folder or link asks the handler to open
 * it; a tap on a file opens it by its type; a long press offers copy, remove and rename. Every
 * listing tells the handler the path and whether the folder has files.
 */
public class MyFilesListView extends ListView {
	private static final String CLASS_NAME = "MyFilesListView";

	private Handler mHandler;
	/**
	 * Outside MYFILES_MODE_NORMAL, files don't open and long presses show nothing. Folders still
	 * open in FILE_COPY mode.
	 */
	private int mnMode = FileUtils.MYFILES_MODE_NORMAL;
	private String mStrPath;

	public MyFilesListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onFileSelected((MyFile) parent.getItemAtPosition(position));
			}
		});

		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mnMode != FileUtils.MYFILES_MODE_NORMAL) {
					return false;
				}
				showModifyPopup((MyFile) parent.getItemAtPosition(position));
				return true;
			}
		});
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setMode(int mode) {
		mnMode = mode;
	}

	public boolean openPath(String path) {
		if (path == null) {
			return false;
		}
		MyFile folder = ShellForMyFiles.getInstance().ls_ld(path);
		// A missing or unreadable folder returns false and leaves the shown list and mStrPath
		// unchanged.
		if (folder == null || !folder.hasReadPermission()) {
			FTLUtil.log_i(CLASS_NAME, "openPath", "no read permission : " + path);
			return false;
		}
		MyFile[] files = ShellForMyFiles.getInstance().ls_al(folder);
		mStrPath = path;
		// A null listing is shown as an empty list.
		setAdapter(new FileAdapter(getContext(), files == null ? new MyFile[0] : files));
		// arg1 tells the handler whether the folder is empty; a null listing counts as NO_FILES.
		sendMessage(FileUtils.FROM_MYFILESLV_RENEWAL_PATHINDICATOR, path,
				files == null || files.length == 0 ? FileUtils.NO_FILES : FileUtils.EXIST_FILES);
		return true;
	}

	private void onFileSelected(MyFile file) {
		String type = file.getType();
		if (FileUtils.TYPE_DIR.equals(type) || FileUtils.TYPE_LINK.equals(type)) {
			if (mnMode == FileUtils.MYFILES_MODE_NORMAL || mnMode == FileUtils.MYFILES_MODE_FILE_COPY) {
				// For a link, the handler gets the link's target path, so navigation follows the
				// link.
				sendMessage(FileUtils.MYFILES_MODE_OPEN_PATH,
						FileUtils.TYPE_LINK.equals(type) ? file.getLinkPath() : file.getPath(), 0);
			}
			return;
		}
		if (mnMode != FileUtils.MYFILES_MODE_NORMAL) {
			return;
		}

		// Recomputed from the path, because the viewer choice below uses the types that
		// FileUtils.getFileType returns.
		type = FileUtils.getFileType(file.getPath());
		// Requires the view's context to be an Activity, whose startActivityForResult opens the
		// viewer with request code 0.
		Activity activity = (Activity) getContext();
		Intent intent;
		if (FileUtils.TYPE_PNG.equals(type) || FileUtils.TYPE_JPG.equals(type) || FileUtils.TYPE_BMP.equals(type)) {
			intent = new Intent(activity, ImageViewerActivity.class);
		} else if (FileUtils.TYPE_TXT.equals(type)) {
			intent = new Intent(activity, TxtViewerActivity.class);
		} else if (FileUtils.TYPE_VIDEO.equals(type)) {
			intent = new Intent(activity, VideoViewerActivity.class);
		} else if (FileUtils.TYPE_GZ.equals(type) || FileUtils.TYPE_ZIP.equals(type)) {
			UnGZipFile unGZipFile = new UnGZipFile();
			// Extraction runs on the calling thread and its result is only logged. openPath then
			// relists the current folder so the extracted files appear.
			boolean done = FileUtils.TYPE_GZ.equals(type) ? unGZipFile.UnGZip(file.getPath())
					: unGZipFile.UnZip(file.getPath());
			FTLUtil.log_i(CLASS_NAME, "onFileSelected", "extract " + file.getPath() + " : " + done);
			openPath(mStrPath);
			return;
		} else {
			// Any other type opens in the editor, which is told whether the file may be written.
			intent = new Intent(activity, FileEditActivity.class);
			intent.putExtra("WRITE_PERMISSION", file.hasWritePermission());
		}
		intent.putExtra("FILE_PATH", file.getPath());
		activity.startActivityForResult(intent, 0);
	}

	private void showModifyPopup(final MyFile file) {
		// Indexed by the dialog's item position, so this order must match the labels: Copy 0,
		// Remove 1, Rename 2.
		final int[] modes = {FileUtils.MYFILES_MODE_FILE_COPY, FileUtils.MYFILES_MODE_FILE_REMOVE,
				FileUtils.MYFILES_MODE_FILE_RENAME};
		new AlertDialog.Builder(getContext())
				.setTitle(file.getFileName())
				.setItems(new String[] {"Copy", "Remove", "Rename"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendMessage(modes[which], file, 0);
					}
				})
				.show();
	}

	private void sendMessage(int what, Object obj, int arg1) {
		if (mHandler != null) {
			// what is the event, arg1 its flag, arg2 always 0, and obj the path or the MyFile.
			// With no handler set, events are dropped.
			mHandler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}

	private static class FileAdapter extends ArrayAdapter<MyFile> {
		FileAdapter(Context context, MyFile[] files) {
			super(context, R.layout.myfiles_list_item, files);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. Every field is set each time, so no value
			// from an earlier item stays.
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.myfiles_list_item, parent, false);
			MyFile file = getItem(position);
			// Folders and links use their own type for the icon; every other entry gets its type
			// from the path.
			String type = FileUtils.TYPE_DIR.equals(file.getType()) || FileUtils.TYPE_LINK.equals(file.getType())
					? file.getType() : FileUtils.getFileType(file.getPath());
			((ImageView) view.findViewById(R.id.file_icon)).setImageDrawable(FileUtils.getIcon(getContext(), type));
			((TextView) view.findViewById(R.id.filename_tv)).setText(file.getFileName());
			((TextView) view.findViewById(R.id.madedate_tv)).setText(file.getTimeOfLastModification());
			((TextView) view.findViewById(R.id.tv_myfiles_item_permission)).setText(file.getPermission());
			((TextView) view.findViewById(R.id.tv_myfiles_item_owner_user)).setText(file.getOwnerName());
			((TextView) view.findViewById(R.id.tv_myfiles_item_owner_group)).setText(file.getOwnerGroup());
			return view;
		}
	}
}
