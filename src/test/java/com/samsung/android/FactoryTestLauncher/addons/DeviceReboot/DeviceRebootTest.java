/*
 * Tests the device reboot, download mode and upload mode screens under Robolectric. Each screen is
 * opened after Main and given a password, and the shadow power service's recorded reboot reasons
 * show what the screen did. A wrong password closes the screen without a reboot. The right one
 * reboots normally or into download mode, or, for upload mode, writes a log entry instead of
 * rebooting.
 */
package com.samsung.android.FactoryTestLauncher.addons.DeviceReboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.ui.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class DeviceRebootTest extends DeviceTest {
    /**
     * Main is launched first, then the screen is built and resumed, and only then is the password
     * typed in, so the returned screen has already handled it.
     */
    private <T extends Activity> T enter(Class<T> type, String password) {
        Start.launch(Main.class, 80);
        T activity = Robolectric.buildActivity(type).setup().get();
        input(password);
        return activity;
    }

    /**
     * The shadow power service keeps one reason per reboot, in call order.
     */
    private java.util.List<String> reboots() {
        return shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons();
    }

    /**
     * "MSQ" must be refused and "msp" accepted; the other tests pass "MSP", so the screen takes
     * both cases of the right password.
     */
    @Test
    public void rebootNeedsThePassword() {
        DeviceRebootActivity wrong = enter(DeviceRebootActivity.class, "MSQ");
        assertTrue(wrong.isFinishing());
        assertTrue(reboots().isEmpty());

        DeviceRebootActivity right = enter(DeviceRebootActivity.class, "msp");
        assertFalse(right.isFinishing());
        // The cast makes asList build a one-element list holding null, instead of treating null as
        // the whole varargs array. It stands for one reboot with no reason.
        assertEquals(Arrays.asList((String) null), reboots());
        assertEquals("Device reboot.", ((TextView) right.findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    public void downloadModeRebootsIntoDownloadAndCancelCloses() {
        DownloadModeActivity download = enter(DownloadModeActivity.class, "MSP");
        assertEquals(Arrays.asList("download"), reboots());

        // A second download screen, opened without a password, shows its dialog. Pressing the
        // negative button must close it without rebooting, so the list still holds only the reboot
        // from the first launch.
        Robolectric.buildActivity(DownloadModeActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, reboots().size());
    }

    @Test
    public void uploadModeStartsAfterThePassword() {
        UploadModeActivity upload = enter(UploadModeActivity.class, "MSP");
        assertFalse(upload.isFinishing());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag(FTLUtil.TAG).stream().anyMatch(log -> log.msg.contains("enterUploadMode")));
        assertTrue(reboots().isEmpty());
    }
}
