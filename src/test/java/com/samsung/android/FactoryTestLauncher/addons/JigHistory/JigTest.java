/*
 * Tests the jig history overlays. These services read sysfs nodes and uevents, show the cable, RID
 * and CC state on a strip, broadcast each new JigHistory, wake the screen through ModulePower and
 * open the history dialog when the strip is long-pressed and dragged up. Time is driven by idling
 * the paused main looper, so delays, countdowns and long presses run only when a test advances it.
 * The type-C, type-B and FactoryUSB1 variants are each started from Main the way a device would
 * start them. A parcel round trip checks JigHistory's fields.
 */
package com.samsung.android.FactoryTestLauncher.addons.JigHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.SemUEventObserver;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.addons.JigHistory.FactoryUSB1.JigHistoryServiceForFactoryUSB1;
import com.samsung.android.FactoryTestLauncher.ui.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;

/**
 * The touch heights used below, 880 and 10, are near the bottom and top of this 891dp-high screen.
 */
@Config(qualifiers = "w411dp-h891dp")
public class JigTest extends DeviceTest {
    /**
     * The message is fields separated by NUL characters. The looper is then advanced by delayMs so
     * the handlers and timers run.
     */
    private void uevent(String message, int delayMs) {
        SemUEventObserver.deliverUEvent(message);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMs));
    }

    /** Whether ModulePower woke the screen; the host's power service shows no wake-up. */
    private static boolean screenWoken() {
        return ShadowLog.getLogsForTag(FTLUtil.TAG).stream().anyMatch(log -> log.msg.contains("lcdOn"));
    }

    /**
     * Broadcasts are scanned from the newest back, so this returns the latest history sent, or
     * null if none was sent.
     */
    private JigHistory lastHistory() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.samsung.android.FactoryTestLauncher.JIG_HISTORY".equals(sent.get(i).getAction())) {
                return sent.get(i).getParcelableExtra("history");
            }
        }
        return null;
    }

    /** A long press on the strip at downY, then a release at upY (after a move there, if it differs). */
    private static void longPress(View strip, float downY, float upY) {
        // The looper is advanced by the long-press timeout before any move, so the long press
        // fires first. The one-second idle after the release lets a dialog start be recorded.
        touch(strip, MotionEvent.ACTION_DOWN, downY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        if (upY != downY) {
            touch(strip, MotionEvent.ACTION_MOVE, upY);
        }
        touch(strip, MotionEvent.ACTION_UP, upY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private JigHistoryService startTypeC() {
        // Main is expected to pick the type-C service over the type-B one and to start it with
        // visible set to "true".
        Start.launch(Main.class, 80);
        Intent started = nextStartedService(JigHistoryService.class);
        assertNull(nextStartedService(JigHistoryServiceForTypeB.class));
        assertEquals("true", started.getStringExtra("visible"));
        return Robolectric.buildService(JigHistoryService.class, started).create().startCommand(0, 1).get();
    }

    /**
     * A CC1 uevent must show "(CC1)", put CC1_ACTIVE in the history and take the ModulePower wake
     * lock, which is already released once the event has been handled.
     */
    @Test
    public void typeCUEventsShowCcWakeTheScreenAndOpenTheCablePopup() {
        SystemProperties.set("ro.boot.sec_atd.tty", "usb");
        JigHistoryService service = startTypeC();
        View strip = overlay(R.id.jig_history_connector_cc);
        assertEquals(View.GONE, strip.getVisibility());

        uevent("ACTION=change\0DEVPATH=/devices/virtual/sec/ccic\0CCIC=CC1_ACTIVE", 100);
        assertEquals("(CC1)", ((TextView) strip.findViewById(R.id.jig_history_connector_cc)).getText().toString());
        assertEquals("CC1_ACTIVE", lastHistory().getCCICCC());
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertEquals("ModulePower", shadowOf(wake).getTag());
        assertFalse(wake.isHeld());

        uevent("CCIC=CC2_ACTIVE", 100);
        assertEquals("(CC2)", ((TextView) strip.findViewById(R.id.jig_history_connector_cc)).getText().toString());

        View cable = overlay(R.id.cable_button);
        assertEquals(View.GONE, cable.getVisibility());
        // An ERR_STATE uevent opens the cable popup with a countdown, which reads 4 seconds after
        // 10 ms and closes the popup by 4.1 s.
        uevent("CCIC=ERR_STATE:3", 10);
        assertEquals(View.VISIBLE, cable.getVisibility());
        assertEquals("ERR_STATE:3", ((TextView) cable.findViewById(R.id.text_cable_status)).getText().toString());
        TextView countdown = cable.findViewById(R.id.text_cable_disable);
        assertEquals("Close popup after 4 seconds", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(View.GONE, cable.getVisibility());

        uevent("CCIC=ERR_STATE:3", 10);
        // A click closes the popup at once. Two seconds later the text reads 5 seconds, so no
        // countdown is left running.
        cable.findViewById(R.id.cable_button).performClick();
        assertEquals(View.GONE, cable.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Close popup after 5 seconds", countdown.getText().toString());

        // A destroyed service hears no more uevents.
        service.onDestroy();
        uevent("CCIC=CC1_ACTIVE", 100);
        assertEquals("CC2_ACTIVE", lastHistory().getCCICCC());
    }

    @Test
    public void typeCShowsTheCableAndRidFromItsNodes() throws Exception {
        // With these three node values the RID strip reads "JIG UART OFF / RID_619K" as soon as
        // the service starts, and the screen is woken.
        Start.setNode("/sys/class/sec/ccic/rid", "6", made);
        Start.setNode("/sys/class/sec/ccic/state", "1", made);
        Start.setNode("/sys/class/sec/switch/attached_dev", "JIG UART OFF", made);
        startTypeC();
        View strip = overlay(R.id.jig_history_connector_rid);
        assertEquals("JIG UART OFF / RID_619K", ((TextView) strip.findViewById(R.id.jig_history_connector_rid)).getText().toString());
        assertTrue(screenWoken());

        Start.setNode("/sys/class/sec/switch/attached_dev", "No VPS", made);
        // RID_OPEN rereads attached_dev into the history and hides the RID strip.
        uevent("CCIC=RID_OPEN", 100);
        assertEquals("No VPS", lastHistory().getJig());
        assertEquals("RID_OPEN", lastHistory().getCcicRid());
        assertFalse(strip.isShown());
    }

    private static void touch(View view, int action, float rawY) {
        // The event has down and event time 0, x fixed at 100 and rawY as its y. It is recycled
        // after dispatch to return it to the pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 100, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void longPressAndDragUpOnTheStripOpensTheHistory() {
        // Built directly with visible set to "true", without Main, so the strip shows from the
        // start.
        JigHistoryService service = Robolectric.buildService(JigHistoryService.class,
                new Intent().putExtra("visible", "true")).create().startCommand(0, 1).get();
        View strip = overlay(R.id.jig_history_connector_cc);
        View card = overlay(R.id.history_layout);
        assertEquals(View.VISIBLE, strip.getVisibility());

        touch(strip, MotionEvent.ACTION_DOWN, 880);
        // After the long-press timeout the history card is already shown, before any move.
        // Dragging to the top and releasing starts JigHistoryDialog, whose list the test expects
        // to hold two entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        assertEquals(View.VISIBLE, card.getVisibility());
        touch(strip, MotionEvent.ACTION_MOVE, 10);
        touch(strip, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertNotNull(dialog);
        assertEquals(JigHistoryDialog.class.getName(), dialog.getComponent().getClassName());
        JigHistoryDialog history = Robolectric.buildActivity(JigHistoryDialog.class, dialog).setup().get();
        assertEquals(2, ((android.widget.ListView) history.findViewById(R.id.jig_history_list_view)).getAdapter().getCount());
        history.finish();

        // A long press released where it started opens nothing, whatever the last gesture did.
        longPress(strip, 880, 880);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void typeBWakesTheScreenForANoVpsCable() throws Exception {
        // A plain USB cable must not wake the screen. After attached_dev changes to "No VPS", the
        // MUIC cable uevent must wake it.
        Start.setNode("/sys/class/sec/switch/attached_dev", "USB", made);
        Start.launch(Main.class, 80);
        Intent started = nextStartedService(JigHistoryServiceForTypeB.class);
        Robolectric.buildService(JigHistoryServiceForTypeB.class, started).create().startCommand(0, 1);
        assertFalse(screenWoken());

        Start.setNode("/sys/class/sec/switch/attached_dev", "No VPS", made);
        uevent("SWITCH_NAME=attached_muic_cable\0SWITCH_STATE=1", 100);
        assertTrue(screenWoken());
    }

    @Test
    public void factoryUsb1ShowsTheAdcOnItsStripWhileACableIsIn() throws Exception {
        Start.setNode("/sys/class/sec/rid_adc/rid_adc", "619K", made);
        Start.setNode("/sys/class/sec/rid_adc/raw_rid_adc", "2040", made);
        Start.setNode("/sys/class/sec/ccic/cable", "USB", made);
        Start.launch(Main.class, 80);
        Intent started = nextStartedService(JigHistoryServiceForFactoryUSB1.class);
        JigHistoryServiceForFactoryUSB1 service = Robolectric.buildService(JigHistoryServiceForFactoryUSB1.class, started)
                .create().startCommand(0, 1).get();
        View strip = overlay(R.id.jig_history_connector_rid);
        TextView rid = strip.findViewById(R.id.jig_history_connector_rid);
        // The strip reads cable, then rid_adc, then the raw ADC in brackets, from the three nodes
        // set above.
        assertEquals("USB / 619K (2040)", rid.getText().toString());
        assertEquals(View.VISIBLE, strip.getVisibility());

        longPress(strip, 880, 10);
        assertEquals(JigHistoryDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        longPress(strip, 880, 880);
        assertNull(shadowOf(app).getNextStartedActivity());

        Start.setNode("/sys/class/sec/rid_adc/rid_adc", "OPEN", made);
        // With rid_adc OPEN, only the raw value is left, the strip becomes INVISIBLE rather than
        // GONE, and ModulePower takes its wake lock again.
        uevent("SWITCH_NAME=RID_OPEN", 100);
        assertEquals(" (2040)", rid.getText().toString());
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals("ModulePower", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());

        // A destroyed service hears no more uevents.
        service.onDestroy();
        Start.setNode("/sys/class/sec/rid_adc/rid_adc", "523K", made);
        uevent("SWITCH_NAME=RID_OPEN", 100);
        assertEquals(" (2040)", rid.getText().toString());
    }

    @Test
    public void historyParcelKeepsItsFields() {
        Parcel parcel = Parcel.obtain();
        // setDataPosition(0) rewinds the parcel, so CREATOR reads the fields from the start in the
        // order they were written.
        new JigHistory("No VPS", "RID_523K", "2026/12/17 10:20:30", "CC1_ACTIVE").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        JigHistory read = JigHistory.CREATOR.createFromParcel(parcel);
        assertEquals("No VPS", read.getJig());
        assertEquals("RID_523K", read.getCcicRid());
        assertEquals("2026/12/17 10:20:30", read.getTime());
        assertEquals("CC1_ACTIVE", read.getCCICCC());
        parcel.recycle();
    }
}
