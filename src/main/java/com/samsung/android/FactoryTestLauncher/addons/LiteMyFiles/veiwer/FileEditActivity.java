/*
 * Shows a text file's contents in an editable field and can write the edited text back through
 * shell commands. The path and an editable flag come from the launching Intent. init wires the
 * views, loads the file with cat, and setEditable either leaves editing on or hides both buttons.
 * Save goes through an overwrite confirmation into saveResult, which rewrites the file line by
 * line, then returns RESULT_OK. Cancel and Back go through an exit confirmation that returns
 * RESULT_CANCELED without writing.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.Shell.Shell;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class FileEditActivity extends Activity{
	private final static String CLASS_NAME = "FileEditActivity";
	/**
	 * Set once from the Intent's WRITE_PERMISSION extra, and false when that extra is absent.
	 */
	private boolean mbEditable;
	/**
	 * Path read from the FILE_PATH extra; it is both the file that gets loaded and the target that
	 * saveResult overwrites.
	 */
	private String mStrFilePath;
	
	private TextView mTvTitle;
	private HorizontalScrollView mHsvTitle;
	private EditText mEtTextViewer;
	private Button mBtnSave;
	private Button mBtnCancel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfiles_fileedit_viewer);
		init();
	}
	
	public void init(){
		Intent intent = getIntent();
		mStrFilePath = (String) intent.getSerializableExtra("FILE_PATH");
		mbEditable = intent.getBooleanExtra("WRITE_PERMISSION", false);
		FTLUtil.log_d(CLASS_NAME, "init", "file path : " + mStrFilePath);
		
		mTvTitle = (TextView)findViewById(R.id.tv_myfiles_fileeditviewer_title);
		mEtTextViewer = (EditText)findViewById(R.id.et_myfiles_fileeditviewer_content);
		mHsvTitle = (HorizontalScrollView)findViewById(R.id.hsv_myfiles_fileeditviewer_title);
		mBtnSave = (Button)findViewById(R.id.btn_myfiles_fileeditviewer_save);
		mBtnCancel = (Button)findViewById(R.id.btn_myfiles_fileeditviewer_cancel);
		
		mTvTitle.setText(mStrFilePath);
		// The scroll is posted 100 ms later so it runs after the title has been laid out;
		// scrolling right keeps the end of a long path, where the file name is, in view.
		mHsvTitle.postDelayed(new Runnable() {
			public void run() {
				mHsvTitle.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);

		mBtnSave.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showAlertDialogAboutOverwrite();
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				showAlertDialogToExitWithoutSaving();
			}
		});
		
		showFileContent(mStrFilePath);
		setEditable(mbEditable);
	}
	
	public void showFileContent(String strFilePath){
		FTLUtil.log_d(CLASS_NAME, "setText", "");
		StringBuilder strBuilder = new StringBuilder();
		// The path is single-quoted so that spaces or shell characters in it reach cat as one
		// argument.
		String[] arrResults = Shell.getInstance().shell("cat " + quoteShellArg(strFilePath));
		FTLUtil.log_d(CLASS_NAME, "setText", "" + arrResults.length);
		
		// A null or empty result shows the text "can't read" instead of file content.
		if(arrResults == null || arrResults.length < 1){
			strBuilder.append("can't read");
		}else{
			// Lines are joined in order with nothing inserted between them, so any line breaks in
			// the shown text come only from the strings the shell returns.
			for(int i = 0 ; i < arrResults.length - 1 ; i++){
				strBuilder.append(arrResults[i]);
			}
			strBuilder.append(arrResults[arrResults.length - 1]);
		}
		mEtTextViewer.setText(strBuilder.toString());
	}
	
	/**
	 * Only the read-only case changes the views; when editable, the field and buttons keep their
	 * layout defaults. Back still opens the exit dialog in both cases.
	 */
	public void setEditable(boolean beEditable){
		if(beEditable){
			FTLUtil.log_d(CLASS_NAME, "setEditable","editable");
		}else{
			FTLUtil.log_d(CLASS_NAME, "setEditable","just view");
			mEtTextViewer.setFocusable(false);
			mEtTextViewer.setClickable(false);
			mBtnSave.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the positive button writes; the negative one just logs and lets the dialog close,
	 * leaving the activity open.
	 */
	public void showAlertDialogAboutOverwrite(){
		FTLUtil.log_d(CLASS_NAME, "showAlertDialogAboutOverwrite","");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Overwrite");
		alertDialogBuilder.setMessage("please be careful to overwrite something to this file");
		alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FTLUtil.log_d(CLASS_NAME, "showAlertDialogAboutOverwrite$onClick", "yes");
				saveResult();
				setResult(Activity.RESULT_OK, null);
				finish();
			}
		});
		alertDialogBuilder.setNegativeButton("no", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FTLUtil.log_d(CLASS_NAME, "showAlertDialogAboutOverwrite$onClick", "no");
			}
		});
		alertDialogBuilder.show();
	}
	
	public void showAlertDialogToExitWithoutSaving(){
		FTLUtil.log_d(CLASS_NAME, "showAlertDialog","");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Cancel");
		alertDialogBuilder.setMessage("Are you really want to exit without saving?");
		alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FTLUtil.log_d(CLASS_NAME, "showAlertDialogToExitWithoutSaving$onClick", "yes");
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
		});
		alertDialogBuilder.setNegativeButton("no", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FTLUtil.log_d(CLASS_NAME, "showAlertDialogToExitWithoutSaving$onClick", "no");
			}
		});
		alertDialogBuilder.show();
	}
	
	@Override
	public void onBackPressed() {
		FTLUtil.log_d(CLASS_NAME, "onBackPressed", "");
		showAlertDialogToExitWithoutSaving();
	}
	
	/**
	 * The text is split on newlines and written as one truncating printf followed by appending
	 * printfs, each prefixed with a newline. For "a\nb\n" the split gives ["a","b"], so "a" is
	 * written with > and "\nb" is appended with >>. Because split drops the trailing empty piece,
	 * one more newline is then appended since the text ended in one. Empty text splits to [""] and
	 * so just truncates the file.
	 */
	public void saveResult(){
		FTLUtil.log_d(CLASS_NAME, "saveResult", "content : " + mEtTextViewer.getText());
		String strContent = mEtTextViewer.getText().toString();
		String[] arrStrContent = strContent.split("\n");
		if(arrStrContent != null){
			//overwrite first line
			String strQuotedPath = quoteShellArg(mStrFilePath);
			// printf writes each line as it was typed: quotes, $, backquotes and backslashes included.
			Shell.getInstance().shell("printf '%s' " + quoteShellArg(arrStrContent[0]) + " > " + strQuotedPath);
			for(int i = 1; i < arrStrContent.length ; i++){
				Shell.getInstance().shell("printf '\\n%s' " + quoteShellArg(arrStrContent[i]) + " >> " + strQuotedPath);
			}
			if(!strContent.isEmpty() && strContent.charAt(strContent.length() - 1) == '\n'){
				Shell.getInstance().shell("echo -e -n \"\n\" >> " + strQuotedPath);
			}
		}
	}
	
	/**
	 * Wraps the argument in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen), so it's becomes 'it'\''s'. A null argument becomes the text 'null' through
	 * String.valueOf.
	 */
	private static String quoteShellArg(String strArg){
		return "'" + String.valueOf(strArg).replace("'", "'\\''") + "'";
	}
}
