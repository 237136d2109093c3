/*
 * Builds the home-screen shortcut buttons. The constructor finds eight buttons and loads
 * colon-separated records from a raw resource. getShortcutInfos filters those records by feature
 * flags, redirects DRAM and MAIN NAD to the NAD package when it is installed and enabled by a
 * system property, and moves FINAL Mode to the second slot. installShortcut runs only when the
 * resolver is available and home has resumed; it labels the first eight buttons in that order and
 * gives each a listener that launches its activity.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.shortcut;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.FactoryContentResolver;
import com.samsung.android.FactoryTestLauncher.support.Support;
import com.samsung.android.jomission_avoidance.NVAccessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class ShortcutView {
	private static final String CLASS_NAME = "ShortcutView";

	/**
	 * Field positions in each split record. Every resource line must hold at least four
	 * colon-separated fields, because getShortcutInfos indexes all four.
	 */
	private final int IDX_FEATURENAME = 0;
	private final int IDX_TESTNAME = 1;
	private final int IDX_PACKAGENAME = 2;
	private final int IDX_ACTIVITYNAME = 3;

	private static final String NadPackageName = "com.factory.kernelqualitytest";
	private static final String NadDramActivity = NadPackageName + ".lagacy.UINadDram";
	private static final String MainNadActivity = NadPackageName + ".lagacy.UIMainNad";

	private Context mContext;
	private View mView;
	private View.OnTouchListener mBtnTouchListener;

	/**
	 * Button i receives entry i of the ordered list from getShortcutInfos.
	 */
	private Button[] mBtnShortcuts;

	/**
	 * The package and activity columns are overwritten in place by getShortcutInfos, so NAD
	 * redirections persist across later calls.
	 */
	private String[][] mStrShortcutInfos;

	public ShortcutView(View view, Context context, View.OnTouchListener btnTouchListener) {
		mView = view;
		mContext = context;
		mBtnTouchListener = btnTouchListener;

		initShortcutView(view);

		ArrayList<String> shortcutInfos = readShortcutInfos();
		mStrShortcutInfos = new String[shortcutInfos.size()][4];
		for (int i = 0; i < shortcutInfos.size(); i++) {
			// The split result replaces the preallocated row of four, so a row's length is exactly
			// the line's field count.
			mStrShortcutInfos[i] = shortcutInfos.get(i).toString().split(":");
		}

	}

	private void initShortcutView(View view) {
		FTLUtil.log_i(CLASS_NAME, "initShortcutView", "");
		mBtnShortcuts = new Button[] { (Button) view.findViewById(R.id.main_shortcut_1),
				(Button) view.findViewById(R.id.main_shortcut_2), (Button) view.findViewById(R.id.main_shortcut_3),
				(Button) view.findViewById(R.id.main_shortcut_4), (Button) view.findViewById(R.id.main_shortcut_5),
				(Button) view.findViewById(R.id.main_shortcut_6), (Button) view.findViewById(R.id.main_shortcut_7),
				(Button) view.findViewById(R.id.main_shortcut_8) };
	}

	public ArrayList getShortcutInfos() {
		ArrayList<Shortcut> shortcutList = new ArrayList<Shortcut>();
		boolean isEnabled = false;

		int finalModeIdx = -1;
		int idx = 0;

		// idx counts only enabled entries, so finalModeIdx is a position in the output list, not
		// in the resource. Example: with A, B, C and FINAL Mode all enabled, finalModeIdx is 3 and
		// the swap gives A, FINAL Mode, C, B.
		for (int i = 0; i < mStrShortcutInfos.length; i++) {
			// Entries whose feature key is absent default to disabled.
			isEnabled = FactoryContentResolver.Feature.getBoolean(mStrShortcutInfos[i][IDX_FEATURENAME], false);
			// support or not
			if ("DRAM".equals(mStrShortcutInfos[i][IDX_TESTNAME]) &&
					checkInstalledPackage(NadPackageName) && "1".equals(Support.Properties.get("ro.kqt.nad_test"))) {
				mStrShortcutInfos[i][IDX_PACKAGENAME] = NadPackageName;
				mStrShortcutInfos[i][IDX_ACTIVITYNAME] = NadDramActivity;
				isEnabled = true;
			}

			if ("MAIN NAD".equals(mStrShortcutInfos[i][IDX_TESTNAME]) &&
					checkInstalledPackage(NadPackageName) && "1".equals(Support.Properties.get("ro.kqt.main_nad"))) {
				mStrShortcutInfos[i][IDX_PACKAGENAME] = NadPackageName;
				mStrShortcutInfos[i][IDX_ACTIVITYNAME] = MainNadActivity;
				isEnabled = true;
			}

			if (isEnabled) {
				// remember where FINAL Mode lands in the list
				if ("FINAL Mode".equals(mStrShortcutInfos[i][IDX_TESTNAME])) {
					finalModeIdx = idx;
				}
				FTLUtil.log_i(CLASS_NAME, "getShortcutInfos", "testname : " + mStrShortcutInfos[i][IDX_TESTNAME]
						+ " is enabled");
				shortcutList.add(new Shortcut(mStrShortcutInfos[i][IDX_TESTNAME], mStrShortcutInfos[i][IDX_PACKAGENAME],
						mStrShortcutInfos[i][IDX_ACTIVITYNAME]));
				idx++;
			}
		}

		// FINAL Mode is moved to the second slot
		if (shortcutList.size() > 1 && finalModeIdx != -1 && finalModeIdx != 1) {
			Collections.swap(shortcutList, 1, finalModeIdx);
		}

		return shortcutList;
	}

	public ArrayList readShortcutInfos() {
		String line;
		ArrayList<String> strList = new ArrayList<String>();

		// If an IOException occurs, the lines read so far are still returned and the reader is not
		// closed.
		InputStream inputStream = mContext.getResources().openRawResource(R.raw.shortcut_infomation);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

		try {
			while ((line = bufferedReader.readLine()) != null) {
				strList.add(line);
			}
			bufferedReader.close();

		} catch (IOException e) {
			FTLUtil.log_e(e);
		}

		return strList;
	}

	public void installShortcut(boolean isHomeResume) {
		// Returning here avoids getShortcutInfos querying FactoryContentResolver.Feature before it
		// is available.
		if (FactoryContentResolver.mIsAvailable == false) {
			FTLUtil.log_i(CLASS_NAME, "installShortcut", "resolver is not ready");
			return;
		}

		// buttons are set up only once home has resumed
		if ( !isHomeResume) {
			FTLUtil.log_i(CLASS_NAME, "installShortcut", "Home does not resume. just add shortcut");
			return;
		} else {
			FTLUtil.log_i(CLASS_NAME, "installShortcut", "Home already resume");
		}

		ArrayList<Shortcut> shortcutInfos = getShortcutInfos();

		// Capped at the eight buttons; any extra enabled shortcuts are dropped, and buttons past
		// the count are left unchanged.
		int itemNumber = shortcutInfos.size() > 8 ? 8 : shortcutInfos.size();

		for (int i = 0; i < itemNumber; i++) {
			Shortcut shortcut = (Shortcut) shortcutInfos.get(i);
			// Only MAIN NAD buttons get status colouring. Setting it before the label keeps the
			// text colour chosen for that status.
			if (isMainNad(shortcut.getActivityName())) {
				setMainNadBtn(mBtnShortcuts[i]);
			}

			mBtnShortcuts[i].setText(shortcut.getTestName());
			mBtnShortcuts[i].setSoundEffectsEnabled(false);
			mBtnShortcuts[i].setOnClickListener(new ShortcutBtnClickListener(shortcut));
			mBtnShortcuts[i].setOnTouchListener(mBtnTouchListener);
			mBtnShortcuts[i].setVisibility(View.VISIBLE);
			mBtnShortcuts[i].playSoundEffect(SoundEffectConstants.CLICK);
			mBtnShortcuts[i].setSoundEffectsEnabled(true);

			FTLUtil.log_i(CLASS_NAME, "installShortcut",
					FTLUtil.setMspSeqMessage(3, "installShortcut", "install " + shortcut.getTestName()));
		}
	}

	/**
	 * Accepts either of two activity names, case-insensitively, so the check holds whether or not
	 * getShortcutInfos redirected the entry to the NAD package.
	 */
	private boolean isMainNad(String activityName) {
		if ("com.sec.factory.app.ui.UIMainNad".equalsIgnoreCase(activityName) ||
				MainNadActivity.equalsIgnoreCase(activityName)) {
			FTLUtil.log_i(CLASS_NAME, "isMainNad", activityName);
			return true;
		}
		return false;
	}

	private void setMainNadBtn(Button button) {
		// Each of the letters N, E, F and P selects its own background colour resource, with black
		// text only for E. Any other byte leaves the button's colours unchanged.
		byte nv0 = NVAccessor.getNV(29);
		FTLUtil.log_i(CLASS_NAME, "setMainNadBtn", nv0 + "");

		if (nv0 == 'N') {
			button.setBackgroundColor(mView.getResources().getColor(R.color.home_bottom_sc_icon_notest));
			button.setTextColor(Color.WHITE);
		} else if (nv0 == 'E') {
			button.setBackgroundColor(mView.getResources().getColor(R.color.home_bottom_sc_icon_enter));
			button.setTextColor(Color.BLACK);
		} else if (nv0 == 'F') {
			button.setBackgroundColor(mView.getResources().getColor(R.color.home_bottom_sc_icon_fail));
			button.setTextColor(Color.WHITE);
		} else if (nv0 == 'P') {
			button.setBackgroundColor(mView.getResources().getColor(R.color.home_bottom_sc_icon_pass));
			button.setTextColor(Color.WHITE);
		}
	}

	public boolean checkInstalledPackage(String pkgName) {
		PackageManager pkgMgr = mContext.getPackageManager();
		try {
			// Only the lookup's success matters here. A missing package logs NameNotFoundException
			// and yields false.
			PackageInfo pkgInfo = pkgMgr.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			FTLUtil.log_e(e);
		}
		return false;
	}

	/**
	 * Each button gets its own listener bound to one Shortcut.
	 */
	private class ShortcutBtnClickListener implements View.OnClickListener {
		private Shortcut mShortcut;

		public ShortcutBtnClickListener(Shortcut shortcut) {
			mShortcut = shortcut;
		}

		@Override
		public void onClick(View v) {

			FTLUtil.log_i(CLASS_NAME, "onClick", FTLUtil.setMspSeqMessage(3, "onClick",
					mShortcut.getTestName()));

			try {
				Intent intent = new Intent();
				intent.setClassName(mShortcut.getPackageName(), mShortcut.getActivityName());
				// The extra carries the display label, which may contain line breaks and the NAD
				// or QUEST rename, not the raw resource name.
				intent.putExtra("testname", mShortcut.getTestName());
				FTLUtil.startActivityWithDvfs(mContext, intent);

			} catch (ActivityNotFoundException e) {
				FTLUtil.log_e(e);
			}
		}
	}
}
