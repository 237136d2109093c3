package com.samsung.android.FactoryTestLauncher.addons.FTLClient;

import static org.junit.Assert.assertEquals;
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


public class FTLClientTest extends DeviceTest {
    @Test
    public void startsWithTheLauncherAndAnswersAFailDumpWithoutFailHistory() {
        SystemProperties.set("persist.sys.fls.ver", "FlexibleLog");
        Start.launch(Main.class, 80);
        Intent started = nextStartedService(FTLClient.class);
        FTLClient client = Robolectric.buildService(FTLClient.class, started).create().startCommand(0, 1).get();

        broadcast(new Intent("com.android.rdm.action.REQUEST_AT_COMMAND")
                .putExtra("command", "AT+FAILDUMP=0,4").putExtra("data", "0"));
        assertEquals("com.android.rdm.action.RESPONSE_AT_COMMAND", lastBroadcast().getAction());
        assertEquals("NG", lastBroadcast().getStringExtra("command"));
        assertEquals("", lastBroadcast().getStringExtra("data"));

        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FTLClient.class), client.onBind(started));
        FlogSyncHelper helper = FlogSyncHelper.getInstance(app);
        idle();
        assertTrue(helper.syncFlog());
    }

    @Test
    public void flexibleLogPlusLeavesTheClientOff() {
        SystemProperties.set("persist.sys.fls.ver", "FlexibleLogPlus");
        Start.launch(Main.class, 80);
        assertNull(nextStartedService(FTLClient.class));
    }

    @Test
    public void framesCarryTheCommandAndDataInTheirFixedFields() {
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
