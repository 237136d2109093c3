/*
 * Draws a battery gauge using views already laid out in the activity, so the constructor must run
 * after the content view is set. Two progress bars sit side by side with weights that add to 100:
 * the first spans 0 to a warning level and the second the rest up to 100. The warning level is 78,
 * or 68 when the battery's design capacity exceeds 5000 mAh, and it also sets the label segments
 * under the bars. updateBatteryLevel picks the first bar's drawable from the level and plug state,
 * then splits the level across both bars.
 */
package com.samsung.android.FactoryTestLauncher.ui;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

public class BatteryBarView {
    private static final String CLASS_NAME = "BatteryBarView";
    private Activity mActivityMain;
    private ProgressBar mPgBatteryBar1;
    private ProgressBar mPgBatteryBar2;
    private LinearLayout[] mLlBattery;
    private TextView[] mTvBattery;

    private final int BATTERY_LEVEL_LIMIT_THRESHOLD_MAH = 5000;
    private final int BATTERY_LEVEL_LIMIT_OVER_5000MAH = 68;
    private final int BATTERY_LEVEL_LIMIT_5000MAH_OR_LESS = 78;

    /**
     * Static, so all instances share it; each construction sets it again.
     */
    private static int BATTERY_WARNING; //warning level, chosen from the battery design capacity

    private static final int PROGRESS_NORMAL = 0;
    private static final int PROGRESS_CHARGE = 1;
    private static final int PROGRESS_LOW = 2;

    public BatteryBarView(Activity activity) {
        mActivityMain = activity;
        initializemLlBattery();
    }

    private void initializemLlBattery() {
        mPgBatteryBar1 = (ProgressBar) mActivityMain.findViewById(R.id.pg_battery_bar1);
        mPgBatteryBar2 = (ProgressBar) mActivityMain.findViewById(R.id.pg_battery_bar2);

        mLlBattery = new LinearLayout[4];
        mLlBattery[0] = (LinearLayout) mActivityMain.findViewById(R.id.battery_view_1);
        mLlBattery[1] = (LinearLayout) mActivityMain.findViewById(R.id.battery_view_2);
        mLlBattery[2] = (LinearLayout) mActivityMain.findViewById(R.id.battery_view_3);
        mLlBattery[3] = (LinearLayout) mActivityMain.findViewById(R.id.battery_view_4);

        mTvBattery = new TextView[4];
        mTvBattery[0] = (TextView) mActivityMain.findViewById(R.id.battery_text_1);
        mTvBattery[1] = (TextView) mActivityMain.findViewById(R.id.battery_text_2);
        mTvBattery[2] = (TextView) mActivityMain.findViewById(R.id.battery_text_3);
        mTvBattery[3] = (TextView) mActivityMain.findViewById(R.id.battery_text_4);

        mTvBattery[0].setText("BATTERY");
        mTvBattery[2].setText("50%");

        //mPgBatteryBar1
        BATTERY_WARNING = BATTERY_LEVEL_LIMIT_5000MAH_OR_LESS; //WARNING LEVEL
        // The sysfs charge values are in microamp-hours, hence the threshold times 1000: 4500000
        // or exactly 5000000 keeps 78 and 6000000 gives 68. Text that is not a plain integer,
        // including null, throws NumberFormatException and keeps 78.
        try {
            final String spec = Support.Kernel.read("/sys/class/power_supply/battery/charge_full_design");
            if (Integer.parseInt(spec) > BATTERY_LEVEL_LIMIT_THRESHOLD_MAH * 1000) {
                BATTERY_WARNING = BATTERY_LEVEL_LIMIT_OVER_5000MAH;
            }
        } catch (NumberFormatException numberFormatEx) {
            FTLUtil.log_d(CLASS_NAME, "initializemLlBattery", "Max battlevel is Null");
        }
        // Max equals the bar's layout weight, so one progress unit covers one percent of the total
        // width.
        mPgBatteryBar1.setMax(BATTERY_WARNING);
        mPgBatteryBar1.setLayoutParams(
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, BATTERY_WARNING));

        //mPgBatteryBar2
        mPgBatteryBar2.setMax(100 - BATTERY_WARNING);
        mPgBatteryBar2.setLayoutParams(
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - BATTERY_WARNING));

        //mTvBattery
        mTvBattery[3].setText ("" + BATTERY_WARNING + "%");

        //mLlBattery
        if (Support.Properties.isTablet()) {
            // The four label segments span 30, 20, W-50 and 100-W on tablets (20 and 30 on
            // phones), so they also add to 100 and their edges fall at 30 or 20, 50, W and 100.
            mLlBattery[0].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 30));
            mLlBattery[1].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 20));

            mTvBattery[1].setText("30%");
        } else {
            mLlBattery[0].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 20));
            mLlBattery[1].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 30));

            mTvBattery[1].setText("20%");
        }

        // With W = 78 this segment gets 28; with 68 it gets 18.
        mLlBattery[2].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, BATTERY_WARNING -50));
        mLlBattery[3].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - BATTERY_WARNING));
    }

    /**
     * Only the first bar's drawable is swapped; the second keeps its own. An unknown value matches
     * no case and leaves the drawable as it was. Progress is then reset to 0, so callers set the
     * level afterwards, as updateBatteryLevel does.
     */
    public void setBatteryBarColor(int progressColor) {
        switch (progressColor) {
            case PROGRESS_CHARGE:
                mPgBatteryBar1.setProgressDrawable(mActivityMain.getResources().getDrawable(R.drawable.battery_bar_charge, mActivityMain.getTheme()));
                break;

            case PROGRESS_LOW:
                mPgBatteryBar1.setProgressDrawable(mActivityMain.getResources().getDrawable(R.drawable.battery_bar_low, mActivityMain.getTheme()));
                break;

            case PROGRESS_NORMAL:
                mPgBatteryBar1.setProgressDrawable(mActivityMain.getResources().getDrawable(R.drawable.battery_bar_normal, mActivityMain.getTheme()));
        }
        mPgBatteryBar1.setProgress(0);
    }

    public void updateBatteryLevel(int battlevel, boolean statPlug) {
        FTLUtil.log_d(CLASS_NAME, "updateBatteryLevel", "battlevel : " + battlevel);

        // Plugged in always gives the charge drawable; unplugged gives the low one below 50 and
        // the normal one from 50 up.
        if (battlevel < 50) {
            if (statPlug) {
                setBatteryBarColor(PROGRESS_CHARGE);
                FTLUtil.log_d(CLASS_NAME, "updateBatteryLevel", "Change color to green");
            } else {
                setBatteryBarColor(PROGRESS_LOW);
                FTLUtil.log_d(CLASS_NAME, "updateBatteryLevel", "Change color to red");
            }
        } else {
            if (statPlug) {
                setBatteryBarColor(PROGRESS_CHARGE);
                FTLUtil.log_d(CLASS_NAME, "updateBatteryLevel", "Change color to green");
            } else {
                setBatteryBarColor(PROGRESS_NORMAL);
                FTLUtil.log_d(CLASS_NAME, "updateBatteryLevel", "Change color to blue");
            }
        }

        // With W = 78, level 90 fills bar 1 (78/78) and puts 12 of 22 in bar 2, while level 60, or
        // exactly 78, sets bar 1 to that level and leaves bar 2 empty.
        if (battlevel > BATTERY_WARNING) {
            //split the level between the two progress bars
            FTLUtil.log_d(CLASS_NAME, "updateBatteryLevel", "battlevel over "+BATTERY_WARNING);
            mPgBatteryBar1.setProgress(BATTERY_WARNING);
            mPgBatteryBar2.setProgress(battlevel-BATTERY_WARNING);
        } else {
            mPgBatteryBar1.setProgress(battlevel);
            mPgBatteryBar2.setProgress(0);
        }
    }
}
