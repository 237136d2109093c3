/*
 * Recognises short secret key sequences typed one key at a time, and switches the launcher's
 * configuration mode or opens a file browser when one matches. The constructor loads the enabled
 * codes from the child elements of SecretMode in the shared XML document, and parses that document
 * first if needed. checkSecretCode appends each key to a buffer. The buffer is kept while it is a
 * prefix of some code and cleared when it is not; at five characters it is compared in full and
 * then cleared.
 */
package com.samsung.android.FactoryTestLauncher.support;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.MyFilesActivity;
import com.samsung.android.FactoryTestLauncher.ui.Main;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class SecretMode {

	// static
	private static final String CLASS_NAME = "SecretMode";
	private static final String SUPER_MODE = "SUPER_MODE";
	private static final String TESTER_MODE = "TESTER_MODE";
	private static final String USER_MODE = "USER_MODE";
	private static final String TEST = "TEST";
	private static final String MYFILES_MODE = "MYFILES_MODE";
	/**
	 * Length at which the buffer is compared in full. The buffer is cleared right after that
	 * comparison, so it never grows past this length and only codes exactly five characters long
	 * can trigger an action.
	 */
	private static final int MAX_LENGTH = 5;
	
	private ArrayList<SecretCode> list;

	private View mView;
	private Activity mActivity;

	// Variable section
	private String secretCode = "";

	public SecretMode(View view, Activity activity) {
		mView = view;
		mActivity = activity;

		list = new ArrayList<SecretCode>();

		if(!XMLDataStorage.instance().wasCompletedParsing())
			XMLDataStorage.instance().parseXML();

		Element[] elements = XMLDataStorage.instance().getChildElementSet("SecretMode");
		if(elements != null && elements.length >= 1){
			FTLUtil.log_d(CLASS_NAME, "item: " + elements.length);
			for(Element e : elements) {
				// Only an explicit enable="false" skips an entry, so an entry with no enable
				// attribute counts as enabled.
				if("false".equals(e.getAttribute("enable"))) {
					FTLUtil.log_d(CLASS_NAME, "item " + e.getAttribute("name") + " is disabled");
					continue;
				}
				SecretCode secretcode = new SecretCode();
				secretcode.setSecretcode(e.getAttribute("secretcode"));
				secretcode.setName(e.getAttribute("name"));
				list.add(secretcode);
				FTLUtil.log_d(CLASS_NAME, "item " + e.getAttribute("name") + " is ready to use");
			}
		}
	}

	public void checkSecretCode(char key) {

		boolean matchedSuperMode = false;

		inputSecretCode(key);

		// Example with only the code 12345 loaded: after keys 1 and 2 the buffer 12 is a prefix
		// and is kept. Key 9 makes 129, which prefixes nothing, so the buffer is cleared and the
		// next key starts a new attempt.
		if(secretCode.length() >= 1 && secretCode.length() <= MAX_LENGTH-1) {
			if(!compareWord(secretCode))	// compare the typed prefix with the list
				clearSecretCode();
		} else {
			// only the first matching code is handled
			for(SecretCode code : list) {
				if(code.getSecretcode().equals(secretCode) && matchedSuperMode == false) {

					if(code.getName().equals(SUPER_MODE)) {
						Config.setConfigMode("super", mActivity);
						showAllFunction(true);
					} else if(code.getName().equals(TESTER_MODE)) {
						showAllFunction(false);
						Config.setConfigMode("tester",mActivity);
					} else if(code.getName().equals(USER_MODE)) {
						Config.setConfigMode("user", mActivity);
						showAllFunction(false);
					} else if(code.getName().equals(MYFILES_MODE)) {
						if(Config.isMyFilesEnable()) {
							FTLUtil.log_d(CLASS_NAME, "MYFILES enabled");
							Toast.makeText(mView.getContext(), "MYFILES enabled", Toast.LENGTH_SHORT).show();
							Intent myfilesIntent = new Intent(mActivity, MyFilesActivity.class);
							mActivity.startActivity(myfilesIntent);
						} else {
							FTLUtil.log_d(CLASS_NAME, "LiteMyFiles false");
						}
					} else if(code.getName().equals(TEST)) {
						FTLUtil.log_d(CLASS_NAME, "test");
					}
					matchedSuperMode = true;
				}
			}
			// Cleared whether or not a code matched, so a wrong five-key sequence simply starts
			// over.
			clearSecretCode();
		}
	}

	/**
	 * Returns true if key equals the first key.length() characters of at least one loaded code,
	 * and false for an empty list.
	 */
	public boolean compareWord(String key) {

		Boolean match = false;

		for(SecretCode code : list) {
			if(key.equals(code.getSecretcode().substring(0, key.length())))
				match = true;
		}

		return match;
	}

	public void inputSecretCode(char key) {
		secretCode += key;
		FTLUtil.log_d(CLASS_NAME, "secretCode: " + secretCode);
	}

	public void clearSecretCode() {
		secretCode = "";
		FTLUtil.log_d(CLASS_NAME, "Clear secretCode!");
	}

	/**
	 * Sets the static flag Main.isShowAllFunction; super mode passes true, tester and user modes
	 * pass false.
	 */
	public static void showAllFunction(boolean isShowAllFunction) {
		Main.isShowAllFunction = isShowAllFunction;
		FTLUtil.log_d(CLASS_NAME, "ShowAllFunction: " + isShowAllFunction);
	}
}
