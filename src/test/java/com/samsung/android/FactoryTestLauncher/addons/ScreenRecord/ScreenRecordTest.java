/*
 * Tests the screen recording screen and its broadcast interface by counting the files it leaves in
 * the save and dump folders. Before each test an empty /sdcard/log/.made file is installed and
 * registered in made, and then Main is launched. The first test works the toggle, quality buttons,
 * list and erase button. The second sends the request broadcasts and reads each answer from
 * lastBroadcast.
 */
package com.samsung.android.FactoryTestLauncher.addons.ScreenRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.VideoViewerActivity;
import com.samsung.android.FactoryTestLauncher.support.Support;
import com.samsung.android.FactoryTestLauncher.ui.Main;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ScreenRecordTest extends DeviceTest {
    private final File saved = new File(Support.Kernel.SCRRCD_SAVE_PATH);

    @Before
    public void launchMain() throws Exception {
        Start.install(new File("/sdcard/log/.made"), new byte[0], made);
        Start.launch(Main.class, 80);
    }

    /**
     * File.list gives null when the folder does not exist yet, so an empty array stands in and
     * length checks work before the first recording.
     */
    private String[] recordings() {
        String[] names = saved.list();
        return names == null ? new String[0] : names;
    }

    @Test
    public void screenRecordsListsPlaysAndErasesItsFiles() throws Exception {
        ScreenRecordActivity screen = Robolectric.buildActivity(ScreenRecordActivity.class).setup().get();
        ToggleButton toggle = screen.findViewById(R.id.screenrecord_tgbtn);
        ListView list = screen.findViewById(R.id.screenrecord_file_lv);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.screenrecord_nofile_ll).getVisibility());
        assertTrue(((RadioButton) screen.findViewById(R.id.screenrecord_encordingquality_mid_rb)).isChecked());

        click(screen, R.id.screenrecord_encordingquality_low_rb);
        // The low button maps to quality 0, and mid is the checked default.
        assertEquals(0, ScreenRecordServiceManager.getInstance(app).getEncordingQuality());
        toggle.performClick();
        idle();
        assertTrue(ScreenRecordServiceManager.getInstance(app).isRecording());
        // The quality buttons are disabled while recording and enabled again after it stops.
        assertFalse(screen.findViewById(R.id.screenrecord_encordingquality_high_rb).isEnabled());
        toggle.performClick();
        idle();
        assertTrue(screen.findViewById(R.id.screenrecord_encordingquality_high_rb).isEnabled());
        assertEquals(1, recordings().length);
        // One start and stop leaves exactly one non-empty mp4 and one list row.
        assertTrue(recordings()[0].endsWith(".mp4") && new File(saved, recordings()[0]).length() > 0);
        assertEquals(1, list.getAdapter().getCount());

        toggle.performClick();
        idle();
        list.performItemClick(null, 0, 0);
        assertEquals("can't play video while recording ...", ShadowToast.getTextOfLatestToast());
        // A dump restarts the recording: the open screen follows and stays on it.
        broadcast(new Intent("com.sec.factory.app.ui.DumpStart"));
        assertTrue(toggle.isChecked() && ScreenRecordServiceManager.getInstance(app).isRecording());
        assertEquals(1, new File(Support.Kernel.SCRRCD_DUMP_PATH).list().length);
        toggle.performClick();
        idle();
        // Three rows: the first recording, the one the dump ended, and the one it started, stopped
        // just above.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent play = nextStarted();
        assertEquals(VideoViewerActivity.class.getName(), play.getComponent().getClassName());
        // The extra is the save path joined to the row text with no separator, so each row is a
        // bare file name.
        assertEquals(Support.Kernel.SCRRCD_SAVE_PATH + list.getAdapter().getItem(0), play.getStringExtra("FILE_PATH"));

        click(screen, R.id.screenrecord_eraseall_btn);
        assertEquals(0, recordings().length);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.screenrecord_nofile_ll).getVisibility());
    }

    @Test
    public void broadcastsTurnOnSetQualityDumpAndEraseAndAnswer() {
        // Quality changes are accepted while idle and answered with res true. GET_QUALITY answers
        // on its own response action.
        broadcast(new Intent("com.android.samsungtest.REQUEST_SCR_RECORD_SET_QUALITY").putExtra("QUALITY", 2));
        assertTrue(lastBroadcast().getBooleanExtra("res", false));
        broadcast(new Intent("com.android.samsungtest.REQUEST_SCR_RECORD_GET_QUALITY"));
        assertEquals("com.android.samsungtest.RESPONSE_SCR_RECORD_GET_QUALITY", lastBroadcast().getAction());
        assertEquals(2, lastBroadcast().getIntExtra("QUALITY", -1));

        Intent turnOn = new Intent("com.android.samsungtest.REQUEST_SCR_RECORD_TURN_ONOFF")
                .putExtra("TURN_ONOFF", true).putExtra("NEED_RESPONSE", true);
        broadcast(turnOn);
        assertTrue(lastBroadcast().getBooleanExtra("res", false));
        broadcast(turnOn);
        // A second turn-on while already recording is answered with res false, and so is a quality
        // change during recording.
        assertFalse(lastBroadcast().getBooleanExtra("res", true));
        broadcast(new Intent("com.android.samsungtest.REQUEST_SCR_RECORD_SET_QUALITY").putExtra("QUALITY", 0));
        assertFalse(lastBroadcast().getBooleanExtra("res", true));

        broadcast(new Intent("com.sec.factory.app.ui.DumpStart"));
        assertTrue(ScreenRecordServiceManager.getInstance(app).isRecording());
        String[] dumps = new File(Support.Kernel.SCRRCD_DUMP_PATH).list();
        assertEquals(1, dumps.length);
        assertTrue(dumps[0].startsWith(Support.Kernel.SCRRCD_DUMP_FILENAME + "_"));

        broadcast(new Intent("com.android.samsungtest.REQUEST_SCR_RECORD_ERASE_ALL"));
        // Erase all is refused while recording.
        assertFalse(lastBroadcast().getBooleanExtra("res", true));
        broadcast(new Intent(turnOn).putExtra("TURN_ONOFF", false));
        assertTrue(lastBroadcast().getBooleanExtra("res", false));
        // Two files: the turn-on recording that the dump closed, and the one the dump started,
        // closed by the turn-off.
        assertEquals(2, recordings().length);
        broadcast(new Intent("com.android.samsungtest.REQUEST_SCR_RECORD_ERASE_ALL"));
        assertTrue(lastBroadcast().getBooleanExtra("res", false));
        assertArrayEquals(new String[0], recordings());
    }
}
