/*
 * Binds once to the FTLClient service in this app and lets a caller send it a sync request,
 * waiting briefly for the answer. getInstance creates the single instance on first use, and the
 * binding completes later, filling mServiceCallback. syncFlog sends REQUEST_FSYNC_TO_FTLCLIENT
 * with mClientCallback as replyTo and waits on token, which the callback handler notifies when
 * RESPONSE_FSYNC_FROM_FTLCLIENT arrives.
 */
package com.samsung.android.FactoryTestLauncher.addons.FTLClient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class FlogSyncHelper
{
    private final String CLASS_NAME = "FlogSyncHelper";
    private Context mContext;
    private static FlogSyncHelper mFlogSyncHelper;
    private Object token;
    private Messenger mServiceCallback = null;
    private Messenger mClientCallback = null;

    /**
     * Later calls ignore their context and return the instance built by the first call.
     */
    public static FlogSyncHelper getInstance(Context context)
    {
        if (mFlogSyncHelper == null)
        {
            mFlogSyncHelper = new FlogSyncHelper(context);
        }

        return mFlogSyncHelper;
    }

    private FlogSyncHelper(Context context)
    {
        init(context);
    }

    public void init(Context context)
    {
        FTLUtil.log_i(CLASS_NAME, "init", "");
        token = new Object();
        mContext = context;
        // Replies are handled on the main looper, so syncFlog must run on another thread; a wait
        // on the main thread would hold back the notify and always last the full second.
        mClientCallback = new Messenger(new FTLClientCallbackHandler(mContext.getMainLooper()));
        Intent bindIntent = new Intent();
        bindIntent.setClassName("com.samsung.android.FactoryTestLauncher",
                "com.samsung.android.FactoryTestLauncher.addons.FTLClient.FTLClient");
        mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean syncFlog()
    {
        // A call made before onServiceConnected has run returns false without sending anything.
        if (mServiceCallback != null)
        {
            Message msg = Message.obtain(null, FTLClient.REQUEST_FSYNC_TO_FTLCLIENT);
            msg.replyTo = mClientCallback;
            try
            {
                mServiceCallback.send(msg);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }

            FTLUtil.log_i(CLASS_NAME, "syncFlog", "REQUEST_FSYNC_TO_FTLCLIENT");

            synchronized (token)
            {
                try
                {
                    // Waits at most 1000 ms. true is returned whether the reply or the timeout
                    // ended the wait, and also after a send that threw RemoteException.
                    token.wait(1000L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            FTLUtil.log_i(CLASS_NAME, "onServiceConnected", "");
            mServiceCallback = new Messenger(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            FTLUtil.log_i(CLASS_NAME, "onServiceDisconnected", "");
            mServiceCallback = null;
        }
    };

    private class FTLClientCallbackHandler extends Handler
    {
        public FTLClientCallbackHandler(Looper looper)
        {
            super(looper);
        }

        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case FTLClient.RESPONSE_FSYNC_FROM_FTLCLIENT:
                    FTLUtil.log_i(CLASS_NAME, "handleMessage", "RESPONSE_FSYNC_FROM_FTLCLIENT");
                    synchronized (token)
                    {
                        // Wakes the thread blocked in syncFlog, which waits on this same token.
                        token.notify();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
