/*
 * Tests the factory-test monitor end to end. Log lines appended to the LOGCAT_BUFFER file are
 * expected to come back through the logcat that the monitor runs. The test checks that the
 * matching lines are shortened, saved to a numbered file under the EFM folder and shown in the
 * real-time overlay. It also checks that the overlay can be toggled, and that stopping the monitor
 * ends the saving, the logcat process and both overlay services. Further tests cover the helper
 * thread ending when logcat dies, and the filter and file numbering on their own.
 */
package com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring.EFMRealTimeView.EFMRealTimeControllService;
import com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring.EFMRealTimeView.EFMRealTimeViewService;
import com.samsung.android.FactoryTestLauncher.ui.HomeKeyDialog;
import com.samsung.android.FactoryTestLauncher.ui.Main;

import android.os.SystemProperties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class EFMTest extends DeviceTest {
    /**
     * Lines appended to this file are expected to reach the monitor as logcat output. Its path
     * comes from the environment, so construction fails if LOGCAT_BUFFER is unset.
     */
    private static final File BUFFER = new File(System.getenv("LOGCAT_BUFFER"));

    /**
     * The lines are joined with newlines and end with one more, so each call adds whole lines.
     * CREATE and APPEND let the first call make the file and later calls add to it.
     */
    private static void log(String... lines) throws Exception {
        Files.write(BUFFER.toPath(), (String.join("\n", lines) + "\n").getBytes(),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * A long press of HOME on Main opens its popup, which needs an idle looper before the EFM
     * button exists. The same press starts the monitor and, pressed again, stops it.
     */
    private void pressEfm(Main main) {
        main.onKeyLongPress(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.efm).performClick();
    }

    private Main main;

    /** Main in tester mode, then EFM pressed in its HOME key popup; the EFM service it starts runs. */
    private ServiceController<EFMService> startEfm() {
        // The tester value of this property is needed for Main to offer EFM. Started services are
        // cleared after the launch, so the next started service is the one the EFM press asked
        // for.
        SystemProperties.set("sys.factory.gadgetmode", "tester");
        main = Start.launch(Main.class, 80).get();
        shadowOf(app).clearStartedServices();
        pressEfm(main);
        return Robolectric.buildService(EFMService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * The base folder is a private static field, so it is read by reflection with a null receiver,
     * and the EFM folder is under its log directory.
     */
    private static File efmFolder() throws Exception {
        java.lang.reflect.Field baseDir = LogFileSave.class.getDeclaredField("baseDir");
        baseDir.setAccessible(true);
        return new File(baseDir.get(null) + "/log/EFM");
    }

    @Test
    public void monitoringSavesAndShowsTheMatchingLogLines() throws Exception {
        Start.installLogcat(made);
        BUFFER.delete();
        made.add(BUFFER);
        log("I/FactoryTestApp( 321): [UIMain$onCreate](1) Create main");
        ServiceController<EFMService> efm = startEfm();
        assertTrue(EFMService.isRunningEFM());
        // The helper registers for the overlays' messengers on its own thread; wait for it.
        for (int i = 0; i < 100 && shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction("SEND_MESSENGER_VIEW")); i++) {
            Thread.sleep(50);
        }
        // The monitor starts the controller overlay and then the view overlay.
        // getNextStartedService returns them in that order, so these two calls must stay in this
        // order.
        Robolectric.buildService(EFMRealTimeControllService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Robolectric.buildService(EFMRealTimeViewService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();

        log("I/AT_Distributor( 77): AtParser$runCmd: AT+FACTORST=0,0",
                "I/AT_Distributor( 77): AT+XYZ is not registered in the atHandler",
                "I/Other( 5): [MSP_SEQ] from another tag");
        TextView view = (TextView) overlay(R.id.efmrealtimeview_tvlog).findViewById(R.id.efmrealtimeview_tvlog);
        // This polls for up to 100 times 50 ms, about five seconds. It idles the main looper each
        // time so the overlay can post the new text.
        for (int i = 0; i < 100 && !view.getText().toString().contains("AT+FACTORST"); i++) {
            Thread.sleep(50);
            idle();
        }
        File[] saved = efmFolder().listFiles();
        // The folder holds no EFM file before this run, so the single saved file is numbered 01.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("EFM_01_"));
        String text = new String(Files.readAllBytes(saved[0].toPath()));
        // The file keeps the level and tag without the process id, as "I FactoryTestApp: "
        // followed by the message.
        assertTrue(text.contains("I FactoryTestApp: [UIMain$onCreate](1) Create main\n"));
        assertTrue(text.contains("AtParser$runCmd: AT+FACTORST=0,0\n"));
        assertFalse(text.contains("not registered") || text.contains("another tag"));
        assertTrue(view.getText().toString().contains("AT+FACTORST=0,0"));

        // The log view starts hidden. The controller's toggle shows it, and the broadcast with
        // ONOFF 0 hides it again.
        assertEquals(View.GONE, view.getVisibility());
        overlay(R.id.efmrealtimecontroller_togglebtn).findViewById(R.id.efmrealtimecontroller_togglebtn).performClick();
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        broadcast(new Intent("ACTION_EFMREALTIMEVIEW_ONOFF").putExtra("ONOFF", 0));
        assertEquals(View.GONE, view.getVisibility());

        pressEfm(main);
        // Robolectric only records the stop, so the test destroys the service itself before
        // checking the running flag.
        assertEquals(EFMService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        efm.destroy();
        assertFalse(EFMService.isRunningEFM());
        log("I/FactoryTestApp( 321): [UIMain$onResume](1) after the stop");
        Thread.sleep(1500);
        assertFalse(new String(Files.readAllBytes(saved[0].toPath())).contains("after the stop"));
        assertTrue(ProcessHandle.current().descendants().noneMatch(p -> p.info().commandLine().orElse("").contains("logcat")));
        // Stopping the monitor must also stop both overlays, first the controller and then the
        // view.
        assertEquals(EFMRealTimeControllService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(EFMRealTimeViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Kills the logcat process found among this process's descendants, waiting up to five seconds
     * for it to appear, and expects the LogcatHelper thread to end within two seconds.
     */
    @Test
    public void theHelperEndsWhenLogcatEnds() throws Exception {
        Start.installLogcat(made);
        made.add(BUFFER);
        ServiceController<EFMService> efm = startEfm();
        ProcessHandle logcat = null;
        for (int i = 0; i < 100 && logcat == null; i++) {
            Thread.sleep(50);
            logcat = ProcessHandle.current().descendants()
                    .filter(p -> p.info().commandLine().orElse("").contains("logcat")).findFirst().orElse(null);
        }
        Thread helper = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof LogcatHelper).findFirst().get();

        logcat.destroy();
        helper.join(2000);
        assertFalse(helper.isAlive());
        efm.destroy();
    }

    @Test
    public void filterKeepsTheMonitoredLinesAndShortensThem() throws Exception {
        // Worked example: the date, process and thread ids and the tag, along with the
        // "[UIMain$onCreate](1) " prefix, are dropped. Only the time and "Create main" are kept.
        String create = "12-17 10:20:30.123  321  321 I FactoryTestApp: [UIMain$onCreate](1) Create main";
        assertTrue(LogFilter.isMatched(create));
        assertEquals("10:20:30.123 Create main", LogFilter.modifyLog(create));
        // For a received AT command, the text after "FactoryClientRecv <" is kept up to the "
        // (len" part, which leaves "AT+FACTORST=0,0> ".
        String recv = "12-17 10:20:30.123   77   77 I AT_Distributor: FactoryClientRecv <AT+FACTORST=0,0> (len 5)";
        assertTrue(LogFilter.isMatched(recv));
        assertEquals("10:20:30.123 AT+FACTORST=0,0> ", LogFilter.modifyLog(recv));
        assertTrue(LogFilter.isMatched("x I AT_Distributor: FactoryClientRecv <AT+X> (1)"));
        // A "FactoryClientRecv" that follows "Broadcast unregistered command" does not match, and
        // an onCreate line without "(1) Create main" does not match either.
        assertFalse(LogFilter.isMatched("x I AT_Distributor: Broadcast unregistered command: FactoryClientRecv"));
        assertFalse(LogFilter.isMatched("x I FactoryTestApp: [UIMain$onCreate] started"));
        assertTrue(LogFilter.isMatched("x I FactoryTestApp: muicStatusUpdate: Jig attached"));

        File folder = efmFolder();
        folder.mkdirs();
        made.add(folder);
        // With files numbered 07 and 03 already present, the new file must be numbered 08, one
        // past the highest number and not past the file count. The two older files are kept, which
        // gives three in all.
        new File(folder, "EFM_07_1217102030.log").createNewFile();
        new File(folder, "EFM_03_1216102030.log").createNewFile();
        LogFileSave.fileCreate();
        LogFileSave.logSave("line");
        assertTrue(folder.list().length == 3);
        assertTrue(String.join(",", folder.list()).contains("EFM_08_"));
    }
}
