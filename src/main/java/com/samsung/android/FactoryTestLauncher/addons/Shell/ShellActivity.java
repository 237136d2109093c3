/*
 * An on-device terminal screen in which each command row is an inflated prompt plus input field.
 * Pressing Enter, or the "cd .." button, sends the row's text to the native Shell singleton,
 * appends its output below, records the command in a spinner history and adds a fresh row.
 * mStrCurPath holds the directory shown in the prompt; init sets it from cd("/"), and later a
 * two-token "cd" command changes it when Shell.cd returns a non-empty path. mEtPath and mEtCmd
 * always refer to the newest row, so the current row must be locked before the next one is added.
 * The screen also broadcasts a stop and a start of monitoring as it gains and loses the
 * foreground.
 */
package com.samsung.android.FactoryTestLauncher.addons.Shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.ArrayList;

public class ShellActivity extends Activity {
	
	private final String CLASS_NAME = "ShellActivity";    
	
	/**
	 * Broadcast actions sent without extras: STOP on resume and START on pause, so the monitoring
	 * they name is paused while this screen is in front.
	 */
	private final String START_MONITORING = "com.samsung.android.aircommandmanager.START_MONITORING";
	private final String STOP_MONITORING = "com.samsung.android.aircommandmanager.STOP_MONITORING";
	
	private EditText mEtPath;
	private EditText mEtCmd;
	
	private LayoutInflater mInflater;
	
	private ScrollView mSvShell;
	private LinearLayout mLlShell;
	private Button mBtnCDUpperDir;
	
	private String mStrCurPath;
	
	private Spinner mSpnPrevCmd;
	private ArrayList<String> mArrCmdHistory;
	private ArrayAdapter<String> mAdtPrevCmd;
	
	/**
	 * Prompt pieces; with current path "/data" the path field reads "system:/data>".
	 */
	private final String USER = "system:";
	private final String SUFFIX = ">";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localshell_main_layout);
        
        FTLUtil.log_d(CLASS_NAME, "onCreate", "");
        init();
       
    }   
    
    public void init(){
    	
    	// Resets the native working directory to root and uses the returned string as the first
    	// prompt path.
    	mStrCurPath = Shell.getInstance().cd("/");
    	
    	mSvShell = (ScrollView)findViewById(R.id.sv_localshell_cmd);
    	mSvShell.fullScroll(ScrollView.FOCUS_DOWN);
    	
    	mLlShell = (LinearLayout)findViewById(R.id.ll_localshell_cmd);
    	
    	mBtnCDUpperDir = (Button)findViewById(R.id.btn_localshell_cd);
    	// Reuses the Enter path: writes "cd .." into the newest input field, so it runs, is
    	// recorded in history and updates the prompt like a typed command.
    	mBtnCDUpperDir.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				mEtCmd.setText("cd ..");
				handleCmd();
				prepareNextCmdUI();
			}
		});	
    	 	
    	mArrCmdHistory = new ArrayList<String>();
    	// Index 0 is a placeholder title, never a command; the selection listener ignores it and
    	// snaps back to it.
    	mArrCmdHistory.add("Cmd History");    	
    	
    	mAdtPrevCmd = new ArrayAdapter<String>(this, 
    			android.R.layout.simple_spinner_item, mArrCmdHistory);
    	
    	mSpnPrevCmd = (Spinner)findViewById(R.id.spn_localshell_prevcmd);
    	mSpnPrevCmd.setAdapter(mAdtPrevCmd);
    	mSpnPrevCmd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adaptView, View v,
					int pos, long id) {
				
				FTLUtil.log_d(CLASS_NAME, "onItemSelected",	pos + " selected");
				
				if( pos != 0 ){// 0 is used by title
					String strSelectedCmd = (String)mSpnPrevCmd.getItemAtPosition(pos);
					mEtCmd.setText(strSelectedCmd);
					// Resetting to 0 lets the same entry be picked again, since the spinner
					// reports only a change of selection.
					mSpnPrevCmd.setSelection(0);//spinner select back to zero
				}
				
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
    	
    	addCmdView();    	    	
    }
    
    @Override
    protected void onResume(){
    	FTLUtil.log_d(CLASS_NAME, "onResume", "");
    	super.onResume();
        
    	Intent intent=new Intent(STOP_MONITORING);
    	sendBroadcast(intent);
    }
    @Override
    protected void onPause(){
    	FTLUtil.log_d(CLASS_NAME, "onDestroy", "");
    	super.onPause();    	
    	
    	Intent intent=new Intent(START_MONITORING);
    	sendBroadcast(intent);
    }
    
    private void addCmdToHistory( String cmd ){
    	
    	FTLUtil.log_d(CLASS_NAME, "addPrevCmd", cmd);
    	
    	// History grows by one per executed command, duplicates and empty commands included, with
    	// no limit.
    	mArrCmdHistory.add( cmd );    	
    	mAdtPrevCmd.notifyDataSetChanged();
    }
    
    public void addCmdView(){
    	
    	FTLUtil.log_d(CLASS_NAME, "addCmdView", "");
    	
    	mInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );		
		// Inflated with no parent and attached to mLlShell below, so each call stacks a new row
		// under the earlier output.
		LinearLayout llCmdBase = (LinearLayout)mInflater.inflate( R.layout.localshell_cmd_view, null);		
		
		mEtPath = (EditText)llCmdBase.findViewById(R.id.et_localshell_cmd_path);	
		mEtPath.setText(USER + mStrCurPath + SUFFIX);
	
		mEtCmd = (EditText)llCmdBase.findViewById(R.id.et_localshell_cmd_cmd);		
		// The listener is bound to this row's field only; older rows keep theirs but are made
		// non-focusable before the next row is added.
		mEtCmd.setOnKeyListener( new CmdInputListener());
		mEtCmd.setFocusable(true);
		mEtCmd.setClickable(true);
		
		mLlShell.addView(llCmdBase);
		mEtCmd.requestFocus();
    }
    
    /**
     * Output lines are appended to one TextView exactly as returned, with no separator added, so
     * line breaks appear only if the native strings carry them; an empty array still adds an empty
     * block. The horizontal scroll view lets long lines scroll sideways.
     */
    public void setCmdResult(String[] cmdResult){
    	
    	FTLUtil.log_d(CLASS_NAME, "setCmdResult", "");
    	
    	HorizontalScrollView hsv = new HorizontalScrollView(this);
    	
    	TextView tvResult = new TextView(this);
    	
    	for(int i=0; i< cmdResult.length; i++)
    		tvResult.append(cmdResult[i]);
    	tvResult.setBackgroundColor(getResources().getColor(android.R.color.black));
    	tvResult.setTextColor(getResources().getColor(android.R.color.darker_gray));
    	tvResult.setTextIsSelectable(true);
    	hsv.addView( tvResult );
    	
    	mLlShell.addView(hsv);
    	
    }
    public void hideSoftKeyboard(){
    	FTLUtil.log_d(CLASS_NAME, "hideSoftKeyboard", "");
		// With nothing focused there is no window token to pass, so nothing is hidden.
		if (this.getCurrentFocus() != null) {
		    InputMethodManager inputManager = 
		            (InputMethodManager) getSystemService(
		            		INPUT_METHOD_SERVICE);
		    inputManager.hideSoftInputFromWindow(
		            this.getCurrentFocus().getWindowToken(), 
		            0);
		}
    }
    
    public void setEditTextToReadOnly(){
    	FTLUtil.log_d(CLASS_NAME, "setEditTextToReadOnly", "");
    	mEtCmd.setFocusable(false);
    	mEtCmd.setClickable(false);
    }
    
    /**
     * The whole text goes to Shell.shell first, then history and output are updated, and only
     * afterwards does checkCdCmd call Shell.cd, so the next row's prompt shows the new directory.
     */
    private void handleCmd(){
    	FTLUtil.log_d(CLASS_NAME, "handleCmd", "");    	
    	String strCmd = mEtCmd.getText().toString();    	
    	String[] cmdOutput = Shell.getInstance().shell(strCmd);
    	addCmdToHistory( strCmd );
    	setCmdResult( cmdOutput );
    	
    	checkCdCmd(strCmd);
    }
    
    /**
     * Order matters: the current row is locked while mEtCmd still points at it, and addCmdView
     * then repoints mEtPath and mEtCmd at the new row. Swapping the last two calls would lock the
     * fresh row instead.
     */
    private void prepareNextCmdUI(){
    	FTLUtil.log_d(CLASS_NAME, "prepareNextCmdUI", "");
    	hideSoftKeyboard();
    	setEditTextToReadOnly();		            	
    	addCmdView();
    }
    
    private class CmdInputListener implements View.OnKeyListener {

		/**
		 * Only the key-down of Enter is consumed by returning true, so the field never receives
		 * the newline; other keys, and Enter's key-up, return false and get default handling.
		 */
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_ENTER:
					FTLUtil.log_d(CLASS_NAME, "onKey", "enter");					
					handleCmd();				
					prepareNextCmdUI();
					
					return true;
				default:
					break;
				}
			}
			return false;
		}
	}
    
    /**
     * Splits on single spaces and needs at least two tokens with the first equal to "cd" ignoring
     * case: "cd /data" and "CD .." give true, while a bare "cd" or "ls /" gives false.
     */
    public boolean isChangeDirCommand( String strCmd ){
    	if( strCmd != null && strCmd.length() > 0 ){
    		String[] strCmds = strCmd.split(" ");
    		if(strCmds != null &&  strCmds.length > 1){   			
    			if("cd".equalsIgnoreCase(strCmds[0])){
    				FTLUtil.log_d(CLASS_NAME, "isChangeDirCommand", "cd");    				
    				return true;
    			}
    		}
    	}
    	FTLUtil.log_d(CLASS_NAME, "isChangeDirCommand", "not cd");
    	return false;
    }
    
    /**
     * Only exactly two tokens change directory: the second goes to Shell.cd, and the returned path
     * replaces mStrCurPath unless it is null or empty, in which case the old prompt path stays.
     * "cd  /data" with two spaces splits into "cd", "" and "/data" and is only logged.
     */
    public void checkCdCmd( String strCmd ){    	
    	
    	if( isChangeDirCommand(strCmd) ){
    		String[] strCmds = strCmd.split(" ");
    		if( strCmds == null ){
    			FTLUtil.log_d(CLASS_NAME, "checkCdCmd", "wrong parameter, split fail");
    			
    		}else if( strCmds.length == 1){
    			mStrCurPath = Shell.getInstance().cd("/");
    			FTLUtil.log_d(CLASS_NAME, "checkCdCmd", mStrCurPath);
    		}else if( strCmds.length == 2){
    			FTLUtil.log_d(CLASS_NAME, "checkCdCmd", "");
    			String strPath = Shell.getInstance().cd(strCmds[1]);
    			
    			if( strPath != null && !"".equals(strPath) ){
    				FTLUtil.log_d(CLASS_NAME, "checkCdCmd", strPath);
        			mStrCurPath = strPath;
        		}else
        			FTLUtil.log_d(CLASS_NAME, "checkCdCmd", "wrong path");
        		
    		}else{
    			FTLUtil.log_d(CLASS_NAME, "checkCdCmd", "wrong parameter");
    		}
    	}   	
    }
}
