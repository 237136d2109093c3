/*
 * Holds one launcher shortcut: a display label and the package and activity a tap starts.
 * setTestName derives the label from the raw test name through kernel and chipset checks, while
 * the other two fields are kept as given.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.shortcut;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.FactoryContentResolver;
import com.samsung.android.FactoryTestLauncher.support.Support;

public class Shortcut {

	private final String CLASS_NAME = "Shortcut";

	private String mStrTestName;
	private String mStrPackageName;
	private String mStrActivityName;

	public Shortcut(String testName, String packageName, String activityName) {
		setTestName(testName);
		mStrPackageName = packageName;
		mStrActivityName = activityName;
	}

	public void setTestName(String testName) {
		// If NAD is supported, DRAM is changed to NAD
		if ("DRAM".equals(testName)) {
			String nad_support = Support.Kernel.read("/sys/class/sec/sec_nad/nad_support");
			if ( !"NOT_SUPPORT".equalsIgnoreCase(nad_support)) {
				FTLUtil.log_i(CLASS_NAME, "setTestName", "DRAM to NAD");
				mStrTestName = "NAD";
			} else {
				mStrTestName = testName;
			}
		} else {
			mStrTestName = testName;
		}

		// Splits the label into stacked lines, e.g. MAIN NAD becomes MAIN\nNAD; the NAD check
		// below still matches because NAD itself has no space.
		mStrTestName = mStrTestName.replace(" ", "\n");

		if (mStrTestName.contains("NAD")) {
			if ("Qualcomm".equalsIgnoreCase(FactoryContentResolver.Feature
					.getString("CHIPSET_MANUFACTURE"))) {
				mStrTestName = mStrTestName.replaceAll("NAD", "QUEST");
			}
		}

		FTLUtil.log_i(CLASS_NAME, "setTestName", "testname : " + mStrTestName);

	}

	public String getTestName() {
		return mStrTestName;
	}

	public String getPackageName() {
		return mStrPackageName;
	}

	public String getActivityName() {
		return mStrActivityName;
	}
}
