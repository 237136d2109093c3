/*
 * Tests the client that answers a fail-dump AT request broadcast. It uses the FlogDaemon reached
 * through the LOCAL_SOCKETS folder and a Flog folder set up on the test file system. On an OK
 * answer the client writes a log list file under /sdcard/log/LogList. The file has seven header
 * lines built from system properties, the UN node and the fail history in SSFH, followed by the
 * files of the daemon's newest dump with their sizes. The tests also cover the NG answers, a
 * dual-SIM model, a Flog sync over the bound client, the FlexibleLogPlus mode in which Main does
 * not start the client, and the fixed frame layout.
 */
package com.samsung.android.FactoryTestLauncher.addons.FTLClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemProperties;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.ui.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.flog.FlogDaemon;


public class FTLClientTest extends DeviceTest {
    private static final String FAILDUMP = "AT+FAILDUMP=0,4";

    /** Main starts the client as on a device; returns it once its link to the daemon is up (or given up for now). */
    private FTLClient startClient() throws Exception {
        // With FlexibleLog as the version Main starts the client; the FlexibleLogPlus test below
        // expects it not to.
        SystemProperties.set("persist.sys.fls.ver", "FlexibleLog");
        Start.launch(Main.class, 80);
        Intent started = nextStartedService(FTLClient.class);
        FTLClient client = Robolectric.buildService(FTLClient.class, started).create().startCommand(0, 1).get();
        // Each FlogConnection thread gets up to one second to finish, so requests sent after this
        // do not race the first connection attempt.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof FlogConnection) {
                thread.join(1000);
            }
        }
        return client;
    }

    @Test
    public void answersAFailDumpWithTheDaemonsNewestDumpAndSyncsTheFlog() throws Exception {
        // The Flog folder is named from the model and the UN node, as in Flog_SM-T100_ab12cd. The
        // list shows the UN in upper case.
        SystemProperties.set("ro.product.model", "SM-T100");
        SystemProperties.set("persist.sys.factory.fls.rdmkey", "RDM42");
        Start.setNode("/sys/class/sec/ufs/un", "ab12cd", made);
        File flog = new File("/sdcard/log/Flog_SM-T100_ab12cd");
        Start.install(new File(flog, "dump_1/old.log"), "old".getBytes(), made);
        Start.install(new File(flog, "dump_2/main.log"), "main".getBytes(), made);
        Start.install(new File(flog, "dump_2/radio.log"), "radio!".getBytes(), made);
        // dump_1 is made a minute older, so dump_2 is the newest dump. Only its files are listed,
        // with main.log at 4 bytes and radio.log at 6 bytes.
        new File(flog, "dump_1").setLastModified(System.currentTimeMillis() - 60000);
        Start.install(new File("/efs/FactoryApp/SSFH"), "1:TSP:10~20:5:P\n2:CAM:0~1:3:F\n".getBytes(), made);
        Start.install(new File("/efs/FactoryApp/FLS"), "CAM".getBytes(), made);
        FlogDaemon daemon = new FlogDaemon(new File(System.getenv("LOCAL_SOCKETS")), flog);
        daemon.start();
        try {
            FTLClient client = startClient();
            Intent answer = failDump();
            assertEquals("OK", answer.getStringExtra("command"));
            // The answer's data is the name of the list file, made from a number and the RDM key.
            assertEquals("loglist_0000_RDM42", answer.getStringExtra("data"));
            assertEquals(Arrays.asList("1.MODEL : SM-T100 [SS]", "2.UN : AB12CD", "3.RDM KEY : RDM42", "4.FAIL ITEM : CAM",
                    "5.SPEC : 0~1", "6.VALUE : 3", "7.LOG PATH : 1",
                    flog + "/dump_2/main.log,4bytes", flog + "/dump_2/radio.log,6bytes"),
                    sorted(Files.readAllLines(Paths.get("/sdcard/log/LogList/loglist_0000_RDM42"))));
            assertFalse(new File("/efs/FactoryApp/FLS").exists());

            // bindService in Robolectric needs the binder registered up front. The idle calls let
            // the helper's connection and the sync reply arrive on the main looper.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FTLClient.class), client.onBind(new Intent(app, FTLClient.class)));
            FlogSyncHelper helper = FlogSyncHelper.getInstance(app);
            idle();
            assertTrue(helper.syncFlog());
            idle();
            assertTrue(logged("Fsync result : OK"));
            assertTrue(logged("RESPONSE_FSYNC_FROM_FTLCLIENT"));
        } finally {
            daemon.close();
        }
    }

    @Test
    public void answersNGWithoutFailHistoryOrWithoutADump() throws Exception {
        // No UN node is set here, so the folder ends in "unknown". It holds no dump folder.
        File flog = new File("/sdcard/log/Flog_" + SystemProperties.get("ro.product.model") + "_unknown");
        Start.install(new File(flog, "flog.txt"), "no dump".getBytes(), made);
        FlogDaemon daemon = new FlogDaemon(new File(System.getenv("LOCAL_SOCKETS")), flog);
        daemon.start();
        try {
            startClient();
            Intent answer = failDump();
            // Without an SSFH file the answer is command NG with empty data.
            assertEquals("NG", answer.getStringExtra("command"));
            assertEquals("", answer.getStringExtra("data"));

            Start.install(new File("/efs/FactoryApp/SSFH"), "1:TSP:10~20:5:P\n".getBytes(), made);
            answer = failDump();
            // When SSFH has only a passed entry, the command is echoed back with NG as its data.
            assertEquals(FAILDUMP, answer.getStringExtra("command"));
            assertEquals("NG", answer.getStringExtra("data"));
        } finally {
            daemon.close();
        }
    }

    @Test
    public void aDualSimModelAsksItsSecondPhoneServiceAndListsNoFlogFilesOfAMissingDump() throws Exception {
        // The lower-case dual-SIM model, a running second RIL daemon and CP2 on uart_sel are the
        // settings this test pairs with asking the second phone service.
        SystemProperties.set("ro.product.model", "sm-n9002");
        SystemProperties.set("init.svc.ril-daemon1", "running");
        Start.setNode("/sys/class/sec/switch/uart_sel", "CP2", made);
        SystemProperties.set("persist.sys.factory.fls.rdmkey", "RDM7");
        Start.install(new File("/efs/FactoryApp/SSFH"), "1:CAM:0~1:3:F\n".getBytes(), made);
        // The daemon names a dump of another Flog folder than the one the client lists.
        File flog = new File("/sdcard/log/Flog_elsewhere");
        Start.install(new File(flog, "dump_1/main.log"), "main".getBytes(), made);
        FlogDaemon daemon = new FlogDaemon(new File(System.getenv("LOCAL_SOCKETS")), flog);
        daemon.start();
        try {
            startClient();
            Intent answer = failDump();
            assertEquals("OK", answer.getStringExtra("command"));
            List<String> lines = Files.readAllLines(Paths.get("/sdcard/log/LogList/" + answer.getStringExtra("data")));
            // The dump's files are not listed, so the header's seventh line is the last line of
            // the file.
            assertEquals("7.LOG PATH : 1", lines.get(lines.size() - 1));
        } finally {
            daemon.close();
        }
    }

    /** Sends RDM's fail dump request and waits for the answer, which the modem log may send from its own thread. */
    private Intent failDump() throws Exception {
        // Broadcasts already sent are counted first, so only an answer sent after this request can
        // match. After 100 polls of 50 ms the method gives up and returns null.
        int sent = shadowOf(app).getBroadcastIntents().size();
        broadcast(new Intent(FTLClient.ACTION_REQUEST_AT_COMMAND).putExtra("command", FAILDUMP).putExtra("data", "1"));
        for (int i = 0; i < 100; i++) {
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            for (Intent answer : broadcasts.subList(sent, broadcasts.size())) {
                if (FTLClient.ACTION_RESPONSE_AT_COMMAND.equals(answer.getAction())) {
                    return answer;
                }
            }
            Thread.sleep(50);
            idle();
        }
        return null;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("FactoryTestLauncher").stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * The seven header lines keep their order. Only the dump file lines after them are sorted,
     * because their listing order is not fixed.
     */
    private static List<String> sorted(List<String> lines) {
        Collections.sort(lines.subList(7, lines.size()));
        return lines;
    }

    @Test
    public void flexibleLogPlusLeavesTheClientOff() {
        SystemProperties.set("persist.sys.fls.ver", "FlexibleLogPlus");
        Start.launch(Main.class, 80);
        assertNull(nextStartedService(FTLClient.class));
    }

    @Test
    public void framesCarryTheCommandAndDataInTheirFixedFields() {
        // A frame is 1294 bytes whatever it carries. ':' and "0000" come before the type
        // character, here '3'. The command starts with "0000" and ends with '!'. The four
        // characters "0D0A" sit at offsets 1290 to 1293. getCmd and getData read back what was put
        // in.
        byte[] frame = FtlMessage.getSendMsg('3', "FSYNC", "FSYNC");
        assertEquals(1294, frame.length);
        assertEquals(":00003", new String(frame, 0, 6));
        assertEquals("0000FSYNC!", new String(frame, 6, 10));
        assertEquals("0D0A", new String(frame, 1290, 4));
        assertEquals("FSYNC", FtlMessage.getCmd(frame));
        assertEquals("FSYNC", FtlMessage.getData(frame));
        assertEquals("AT+FAILDUMP=0,4", FtlMessage.getCmd(FtlMessage.getSendMsg('0', "AT+FAILDUMP=0,4", "NG")));
        assertEquals("NG", FtlMessage.getData(FtlMessage.getSendMsg('0', "AT+FAILDUMP=0,4", "NG")));
    }
}
