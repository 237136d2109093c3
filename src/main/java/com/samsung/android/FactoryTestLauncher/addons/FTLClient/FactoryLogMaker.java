/*
 * Binds to the phone RIL service, or to both RIL services, when constructed, then sends a raw OEM
 * modem-log command through Messenger IPC and reports the result through MakeResultListener. The
 * ServiceConnection fills mServiceMessenger, mServiceMessenger2 and isBindService asynchronously,
 * and invokeOemRilRequestRaw polls those fields until one is usable. The service replies to
 * mSvcModeMessenger, so the answer lands in mHandler, which clears the pending code from
 * mTaskQueue and turns the reply's "error" value into an onMake call. requestTCPDumping separately
 * restarts a tcpdump service when the ship and debug-level system properties allow it.
 */
package com.samsung.android.FactoryTestLauncher.addons.FTLClient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SemSystemProperties;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FactoryLogMaker
{
    private static final String CLASS_NAME = "FactoryLogMaker";

    private static final int IPC_DUMP_DONE = 1012;
    private static final int QUERY_MODEMLOG_DONE = 1014;

    private static final int RAMDUMP_MODE_MID = 1;

    private static final int DEBUG_LEVEL_MID = 0x494D;

    private static final int QUERY_CP_DUMP_TIMEOUT = 1020;

    /**
     * Written on the connection callback's thread and read by the retry loop in
     * invokeOemRilRequestRaw on a worker thread; volatile makes that write visible across the two
     * threads.
     */
    private volatile boolean isBindService;

    private Context mContext;

    /**
     * Holds the reply codes still awaited: requestOemModemLog adds QUERY_MODEMLOG_DONE before
     * sending, and checkTaskQueue removes it when the reply comes in.
     */
    private TaskQueue mTaskQueue = null;

    /*
     * Handle with msg from RIL-Service
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Queue bookkeeping runs before handleResponse, so by the time the listener hears the
            // result its code is no longer pending.
            super.handleMessage(msg);
            checkTaskQueue(msg);
            handleResponse(msg);
        }

        /*
         * Check task queue
         */
        public void checkTaskQueue(Message msg)
        {
            // Only reply codes that were queued are counted; any other reply passes straight on to
            // handleResponse.
            if (mTaskQueue != null)
            {
                // Remove task in taskqueue
                if (mTaskQueue.contains(msg.what))
                {
                    FTLUtil.log_i(CLASS_NAME, "checkTaskQueue", "msg.what = " + msg.what);
                    // ConcurrentLinkedQueue.remove takes out a single matching entry, so two
                    // queued requests with the same code need two replies before the queue is
                    // empty.
                    mTaskQueue.removeTaskInQueue(msg.what);
                    if (mTaskQueue.isEmptyTaskQueue())
                    {
                        FTLUtil.log_i(CLASS_NAME, "checkTaskQueue", "mTaskQueue is empty send response");

                        msg.getData().getInt("error");
                    }
                    else
                    {
                        FTLUtil.log_i(CLASS_NAME, "checkTaskQueue", "mTaskQueue has " + mTaskQueue.size() + " task");
                    }
                }

            }
        }

        /*
         * Handle msg from RIL Service
         */
        public void handleResponse(Message msg)
        {
            // Only modem-log replies reach the listener; other codes end here.
            if (msg.what == QUERY_MODEMLOG_DONE)
            {
                // Bundle.getInt returns 0 when the key is absent, so a reply without an "error"
                // entry counts as a success.
                if (msg.getData().getInt("error") == 0)
                {
                    FTLUtil.log_i(CLASS_NAME, "handleResponse", "MODEMLOG_DONE Success");
                    // Here onMake runs on mHandler's looper thread, while the failure calls in
                    // invokeOemRilRequestRaw run on the thread that sends the request.
                    mMakeResultListener.onMake(true);
                }
                else
                {
                    FTLUtil.log_i(CLASS_NAME, "handleResponse", "MODEMLOG_DONE fail");
                    mMakeResultListener.onMake(false);
                }
            }
        }
    };

    /**
     * Declared after mHandler so its initializer sees the handler already built; the service sends
     * its replies to this messenger, which passes them on to mHandler.
     */
    private Messenger mSvcModeMessenger = new Messenger(mHandler);
    private Messenger mServiceMessenger = null;
    private Messenger mServiceMessenger2 = null;

    private MakeResultListener mMakeResultListener;

    /**
     * One connection object serves both bindings; the connected service's class name decides which
     * messenger field is filled or cleared.
     */
    private ServiceConnection mSecPhoneServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            FTLUtil.log_d(CLASS_NAME, "onServiceConnected()");

            if (name.getClassName().equals("com.sec.phone.SecPhoneService2"))
            {
                mServiceMessenger2 = new Messenger(binder);
            }
            else
            {
                mServiceMessenger = new Messenger(binder);
            }

            // Set after either binding connects, so with two services being bound it turns true as
            // soon as the first one arrives.
            isBindService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            FTLUtil.log_d(CLASS_NAME, "onServiceDisconnected()");

            if (name.getClassName().equals("com.sec.phone.SecPhoneService2"))
            {
                mServiceMessenger2 = null;
            }
            else
            {
                mServiceMessenger = null;
            }
        }
    };

    private static final int DEBUG_LEVEL_LOW = 0x4F4C;
    private static final int RAMDUMP_MODE_HIGH = 2;
    private static final int RAMDUMP_MODE_LOW = 0;
    private static final int DEBUG_LEVEL_HIGH = 0x4948;

    public interface MakeResultListener
    {
        void onMake(boolean isSuccess);
    }

    /**
     * mHandler comes from the no-argument Handler constructor during this construction, so the
     * object must be created on a thread that has a Looper; replies are then handled on that
     * thread.
     */
    public FactoryLogMaker(Context context, MakeResultListener listener)
    {
        FTLUtil.log_d(CLASS_NAME, "onCreate", "");

        mContext = context;

        isBindService = false;
        mTaskQueue = new TaskQueue();
        mMakeResultListener = listener;

        // bindService is asynchronous, so both messengers are still null when the constructor
        // returns; this is why invokeOemRilRequestRaw waits and retries.
        connectToRilService();
    }

    private void connectToRilService()
    {
        FTLUtil.log_d(CLASS_NAME, "connectToRilService", "");
        Intent intent = new Intent();
        // A running second RIL daemon selects the layout: in the isCHNDUOS case only
        // SecPhoneService2 is bound, otherwise both services are bound. Without that daemon only
        // SecPhoneService is bound; the property defaults to "stopped", so an unset value takes
        // this single-service path.
        if ("running".equals(SemSystemProperties.get("init.svc.ril-daemon1", "stopped").toLowerCase()))
        {
            if (isCHNDUOS())
            {
                intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService2");
                FTLUtil.log_d(CLASS_NAME, "connectToRilService", "com.sec.phone.SecPhoneService2");
            }
            else
            {
                connectToRilService2();
                intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
                FTLUtil.log_d(CLASS_NAME, "connectToRilService", "com.sec.phone.SecPhoneService");
            }
        }
        else
        {
            intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService");
        }
        mContext.bindService(intent, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void connectToRilService2()
    {
        FTLUtil.log_d(CLASS_NAME, "connectToRilService2", "");
        Intent intent = new Intent();
        intent.setClassName("com.sec.phone", "com.sec.phone.SecPhoneService2");
        FTLUtil.log_d(CLASS_NAME, "connectToRilService2", "com.sec.phone.SecPhoneService2");

        mContext.bindService(intent, mSecPhoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private boolean isCHNDUOS()
    {
        String phone_model = Support.Properties.get("ro.product.model");
        String uart_sw = Support.Kernel.read("/sys/class/sec/switch/uart_sel");

        // True only for one of the two listed model strings together with a UART selection value
        // found inside "CP2". invokeOemRilRequestRaw calls this on every retry, so both values are
        // read again each time.
        if (("sm-n9002".equals(phone_model) || "sm-w2014".equals(phone_model)) && "CP2".contains(uart_sw))
            return true;
        else
            return false;
    }

    /**
     * Maps ro.debug_level to a RAMDUMP_MODE value of 0, 1 or 2; any value getDebugLevel cannot
     * match yields 0.
     */
    public int getLogLevel()
    {
        int ramdumpStandard = RAMDUMP_MODE_LOW;

        String debugLevel = SemSystemProperties.get("ro.debug_level", "unknonw");

        if (!"Unknown".equals(debugLevel))
        {
            ramdumpStandard = getDebugLevel(debugLevel);
        }
        else
        {
            FTLUtil.log_i(CLASS_NAME, "getLogLevel", "Debug Level Disabled/LOW");
        }

        return ramdumpStandard;
    }

    private int getDebugLevel(String state)
    {
        FTLUtil.log_i(CLASS_NAME, "getDebugLevel", "state : " + state);

        int level;
        int ramdumpStandard = RAMDUMP_MODE_LOW;
        if (state.equals("Unknown"))
        {
            FTLUtil.log_i(CLASS_NAME, "getDebugLevel", "Debug Level Disabled/LOW");
        }
        else
        {
            try
            {
                // Drops the first two characters and parses the rest as hex; e.g. "0x494d" gives
                // 0x494D, which matches DEBUG_LEVEL_MID, so the method returns 1. A value shorter
                // than two characters, or with non-hex digits, becomes -1 and falls to the default
                // case, returning RAMDUMP_MODE_LOW.
                level = Integer.parseInt(state.substring(2), 16);
            }
            catch (NumberFormatException | IndexOutOfBoundsException e)
            {
                FTLUtil.log_i(CLASS_NAME, "getDebugLevel", "Debug Level Unknown");
                level = -1;
            }

            switch (level)
            {
                case DEBUG_LEVEL_LOW:
                    FTLUtil.log_i(CLASS_NAME, "getDebugLevel", "Debug Level Disabled/LOW");
                    break;
                case DEBUG_LEVEL_MID:
                    ramdumpStandard = RAMDUMP_MODE_MID;
                    FTLUtil.log_i(CLASS_NAME, "getDebugLevel", "Debug Level Enabled/MID");
                    break;
                case DEBUG_LEVEL_HIGH:
                    ramdumpStandard = RAMDUMP_MODE_HIGH;
                    FTLUtil.log_i(CLASS_NAME, "getDebugLevel", "Debug Level Enabled/HIGH");
                    break;
                default:
                    break;
            }
        }
        return ramdumpStandard;
    }

    public void requestQCModelLog()
    {
        // Runs on a thread of its own, so the modem-log request's retry sleeps block neither the
        // caller nor mHandler's thread, which delivers the service connection they wait for.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                FTLUtil.log_i(CLASS_NAME, "requestQCModelLog", "");
                // The modem-log request goes first and can block for about 2 s waiting for a
                // binding before the tcpdump check begins.
                requestOemModemLog();
                requestTCPDumping();
            }
        }).start();
    }

    public void requestOemModemLog()
    {
        OemCommands oem = new OemCommands();
        byte[] data = oem.startCPSysDumpData(oem.OEM_MODEM_LOG);
        if (data == null)
        {
            FTLUtil.log_i(CLASS_NAME, "requestOemModemLog", "err - data is NULL");
            return;
        }

        // Queued before the send, so a reply that arrives as soon as the send returns still finds
        // its code in mTaskQueue.
        mTaskQueue.addToTaskQueue(QUERY_MODEMLOG_DONE);
        // The message is taken from mHandler, and mHandler matches the reply on this what value.
        invokeOemRilRequestRaw(data, mHandler.obtainMessage(QUERY_MODEMLOG_DONE));
    }

    private class OemCommands
    {
        final int OEM_SYSDUMP_FUNCTAG = 7;
        final int OEM_MODEM_LOG = 18;

        private OemCommands()
        {
        }

        public byte[] startCPSysDumpData(int cmd)
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);

            try
            {
                os.writeByte(OEM_SYSDUMP_FUNCTAG);
                os.writeByte(cmd);
                FTLUtil.log_d(CLASS_NAME, "cmd : " + cmd);
                // DataOutputStream writes the short big-endian, so the frame for OEM_MODEM_LOG is
                // {7, 18, 0, 5, 0}; the length value 5 equals the total byte count.
                os.writeShort(5);
                os.writeByte(0);
            }
            catch (IOException e)
            {
                FTLUtil.log_e(e);
            }

            return bos.toByteArray();
        }
    }

    /*
     * invoke OEM RIL request raw data to RIL Service
     */
    private void invokeOemRilRequestRaw(byte[] data, Message response)
    {
        // getData creates an empty Bundle when the message has none; the raw command travels under
        // the "request" key.
        Bundle bundle = response.getData();
        bundle.putByteArray("request", data);
        response.setData(bundle);
        // The service can only answer through this messenger, which is the path to mHandler.
        response.replyTo = mSvcModeMessenger;

        // Retry up to 10 times while the service is not bound yet
        for (int i = 0; i < 10; i++)
        {
            try
            {
                // Up to 10 tries, 200 ms apart, about 2 s in all. If the service never binds, the
                // request is dropped and onMake reports a failure. Where only the second service
                // is bound (isCHNDUOS with the second RIL daemon), the request goes to it.
                if (isBindService && (mServiceMessenger != null || isCHNDUOS()))
                {
                    // IPC dump messages also go to the second service when it is bound
                    if (response.what == IPC_DUMP_DONE && mServiceMessenger2 != null)
                    {
                        mServiceMessenger2.send(response);
                    }
                    (mServiceMessenger != null ? mServiceMessenger : mServiceMessenger2).send(response);
                    // A send that succeeds ends the method without calling onMake; the result
                    // comes later through mHandler.
                    return;
                }
                else
                {
                    // if bindService failed, send msg again after sleep 200ms.
                    try
                    {
                        FTLUtil.log_i(CLASS_NAME, "mServiceMessenger is NULL");
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (RemoteException e)
            {
                // A failed send ends the attempt without a retry; the listener hears a failure.
                mMakeResultListener.onMake(false);
                return;
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
                mMakeResultListener.onMake(false);
                return;
            }
        }
        // Reached only when all ten tries found no usable binding.
        mMakeResultListener.onMake(false);
    }

    public void requestTCPDumping()
    {
        final String tcpDumpModeProp = "ril.tcpdumping";
        // String.valueOf turns a null property into "null", so only an exact "On" skips the
        // restart. The work runs on its own thread because of the one-second sleep below.
        if (!"On".equals(String.valueOf(SemSystemProperties.get(tcpDumpModeProp))))
        {
            Thread tcpDumpThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    int ramdumpStandard = getLogLevel();
                    Intent tcpdumpLaunchingIntent = new Intent().setClassName("com.sec.tcpdumpservice",
                            "com.sec.tcpdumpservice.TcpDumpService");
                    // The restart needs a non-ship build, with ro.product_ship exactly "false",
                    // and a debug level that maps to MID or HIGH; at the LOW level nothing
                    // happens.
                    if (("false").equals(String.valueOf(SemSystemProperties.get("ro.product_ship")))
                            && (ramdumpStandard == RAMDUMP_MODE_MID || ramdumpStandard == RAMDUMP_MODE_HIGH))
                    {
                        try
                        {
                            // Stop, pause one second, then start, so the service runs afresh. A
                            // SecurityException from stopService skips the start, and either
                            // exception is only logged.
                            mContext.stopService(tcpdumpLaunchingIntent);
                            Thread.sleep(1000);
                            mContext.startService(tcpdumpLaunchingIntent);
                        }
                        catch (InterruptedException e)
                        {
                            FTLUtil.log_e(CLASS_NAME, "tcpDumpThread - exception occurred");
                        }
                        catch (SecurityException e)
                        {
                            FTLUtil.log_e(CLASS_NAME, "tcpDumpThread - SecurityException occurred");
                        }
                    }
                }
            });
            tcpDumpThread.start();
        }
    }
}
