/*
 * End-to-end test of sending device logs over a socket. It installs three log files, checks IP
 * validation on the `WirelessDump` screen, and runs `WirelessDumpService` from the intent the
 * screen started. It then opens the progress `AlertDialogActivity` from the intent the service
 * starts and opens a stub `LogReceiver` on port 8216 once the dialog reports a connection attempt.
 * After the transfer it checks the dialog status and ratio, the received files and model, and that
 * two volume-down presses stop the service with a single broadcast.
 */
package com.samsung.android.FactoryTestLauncher.addons.WirelessDump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.wids.LogReceiver;

public class WirelessDumpTest extends DeviceTest {
    /**
     * Reads the whole file and decodes it with the platform default charset.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static String status(AlertDialogActivity dialog) {
        return ((TextView) dialog.findViewById(R.id.currTransmitFileText)).getText().toString();
    }

    /**
     * Polls up to 400 times at 50 ms, about 20 s. Each round idles the main looper so that status
     * updates posted to the UI reach the dialog. It returns quietly on timeout, so callers assert
     * the status themselves.
     */
    private static void waitFor(AlertDialogActivity dialog, String status) throws Exception {
        for (int i = 0; i < 400 && !status.equals(status(dialog)); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void sendsTheDeviceLogsToTheReceiverWithProgress() throws Exception {
        // The three sources come from "/data/log", its "err" subfolder and "/mnt/sdcard/log". The
        // subfolder path is kept on the receiving side, as the "err/cp_crash.txt" check shows.
        Start.install(new File("/data/log/dumpstate_0101.log"), "dump".getBytes(), made);
        Start.install(new File("/data/log/err/cp_crash.txt"), "err".getBytes(), made);
        Start.install(new File("/mnt/sdcard/log/ftl.txt"), "ftl".getBytes(), made);
        // External storage must read as mounted for the sdcard log to be included.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File received = Files.createTempDirectory("wids").toFile();
        made.add(received);

        WirelessDump screen = Robolectric.buildActivity(WirelessDump.class).setup().get();
        EditText ip = screen.findViewById(R.id.wids_ip_input);
        // The last octet 300 is above 255, so the start is rejected with a toast before any
        // service starts.
        ip.setText("127.0.0.300");
        click(screen, R.id.wireless_dump_service_start_one);
        assertEquals("wrong ip address", ShadowToast.getTextOfLatestToast());
        ip.setText("127.0.0.1");
        click(screen, R.id.wireless_dump_service_start_one);
        // Creates the service from the intent the screen started and delivers one start command
        // (flags 0, startId 1).
        Robolectric.buildService(WirelessDumpService.class, nextStartedService(WirelessDumpService.class))
                .create().startCommand(0, 1);

        android.content.Intent progress = null;
        // The service starts the progress activity asynchronously, so this polls for its intent
        // for up to 100 × 50 ms.
        for (int i = 0; i < 100 && progress == null; i++) {
            Thread.sleep(50);
            progress = nextStarted();
        }
        AlertDialogActivity dialog = Robolectric.buildActivity(AlertDialogActivity.class, progress).setup().get();
        // The receiver starts listening while the service is trying to connect.
        waitFor(dialog, "CONNECT SOCKET");
        Thread.sleep(1500);
        LogReceiver receiver = new LogReceiver(8216, received);
        receiver.start();
        waitFor(dialog, "PASS");
        receiver.close();
        assertEquals("PASS", status(dialog));
        // "3 / 3" matches the three installed files, all sent.
        assertEquals("3 / 3", ((TextView) dialog.findViewById(R.id.currRatioText)).getText().toString());
        assertEquals(3, receiver.getReceived());
        // The receiver records the model the device sent, which must equal the `ro.product.model`
        // property.
        assertEquals(SystemProperties.get("ro.product.model"), receiver.getModel());
        assertEquals("dump", read(new File(received, "dumpstate_0101.log")));
        assertEquals("err", read(new File(received, "err/cp_crash.txt")));
        assertEquals("ftl", read(new File(received, "ftl.txt")));

        // Two volume-down presses are sent before the stopped status is checked.
        dialog.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        dialog.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("STOP SERVICE", status(dialog));
        // Exactly one service broadcast is expected over the whole test, so the stop must not be
        // sent twice.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> "com.samsung.android.wirelessdumpservice.BR_SERVICE".equals(sent.getAction())).count());
    }
}
