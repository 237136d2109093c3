/*
 * Keeps one lazily created Shell whose native methods, bound when the class loads the "shell"
 * library, run a command string into output lines and change directory, returning a path that
 * callers keep as the current one.
 */
package com.samsung.android.FactoryTestLauncher.addons.Shell;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class Shell {

	private static Shell mShell = null;
	private final String CLASS_NAME = "Shell";
	
	private Shell() {
		FTLUtil.log_d(CLASS_NAME, "Shell", "constructor");
	}
	
	public static Shell getInstance() {
		if ( mShell == null )
			mShell = new Shell();
		
		return mShell;
	}
	
	public void init(){
		cd("/");
	}
	
	static{
		System.loadLibrary("shell");
    }

	public native String[] shell(String cmd);
	public native String cd(String path);
	
    
}
