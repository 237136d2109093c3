/*
 * Builds file operations for the file browser on the native Shell: each call quotes the path, runs
 * a shell command and reads its output lines, while ls_ld and ls_al turn space-split ls lines into
 * MyFile objects. Instances hold no state, and getInstance shares one created on first use.
 */
package com.samsung.android.FactoryTestLauncher.addons.Shell;

import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.MyFile;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class ShellForMyFiles {

	private static ShellForMyFiles mShell = null;
	private final String CLASS_NAME = "ShellForMyFiles";
	
	public ShellForMyFiles() {
	}
	
	public static ShellForMyFiles getInstance() {
		if ( mShell == null )
			mShell = new ShellForMyFiles();
		
		return mShell;
	}
	
	/**
	 * Refuses when the target lacks read permission; otherwise it deletes recursively and checks
	 * the result by listing the path again, reporting success only when that listing prints
	 * nothing.
	 */
	public boolean rm(MyFile targetFile ){
		if ( !targetFile.hasReadPermission() ) {
			FTLUtil.log_d(CLASS_NAME, "rm", "can't read");
			return false;
		}
		
		Shell.getInstance().shell("rm -r -f " + quote(targetFile.getPath()));
		
		String[] res = Shell.getInstance().shell("ls " + quote(targetFile.getPath()));
		if ( res.length == 0 ) {
			FTLUtil.log_d(CLASS_NAME, "rm", "pass");
			return true;
		} else {
			FTLUtil.log_d(CLASS_NAME, "rm", "res : " + res[0]);
		}
		
		FTLUtil.log_d(CLASS_NAME, "rm", "fail");
		return false;
	}
	
	public MyFile ls_ld( String strPath ){
		if( strPath == null )return null;
		
		String[] res = Shell.getInstance().shell("ls -ld " + quote(strPath));		
		// A path that does not exist, or cannot be listed, gives no line and so no file.
		if( res.length == 0 )return null;
		FTLUtil.log_d(CLASS_NAME, "ls_ld", res[0]);		
		String[] split = res[0].split(" +");// split on one or more spaces
		return new MyFile(split, strPath);
	}
	
	public MyFile[] ls_al( MyFile targetFile ){		
		MyFile[] targetFiles = null;
		
		if ( targetFile.hasReadPermission() ) {
			String[] res = Shell.getInstance().shell("ls -al " + quote(targetFile.getPath()));
			if ( res.length > 3 ) {
				targetFiles = new MyFile[res.length-3];
				for( int i=3; i< res.length; i++ ){
					String[] split = res[i].split(" +");// split on one or more spaces
					targetFiles[i-3] = new MyFile(split, targetFile.getPath());
				
				}
			} else {
				FTLUtil.log_d(CLASS_NAME, "ls_al", "can't read");
			}
		} else {
			FTLUtil.log_d(CLASS_NAME, "ls_al", "no permission to ls");
		}
		return targetFiles;
	}
	
	/**
	 * Wraps the path in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen), so it's becomes 'it'\''s' and the shell sees one literal argument.
	 */
	public static String quote(String path) {
		return "'" + path.replace("'", "'\\''") + "'";
	}
	
}
