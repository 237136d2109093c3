/*
 * Connects two local client sockets, one for receiving and one for sending, and gives their
 * streams to the static Read and Write used by the rest of the client. run retries every 2 s until
 * both sockets are connected and both streams are obtained, and then the thread ends. All state is
 * static, so every caller shares a single connection, and Read and Write depend on run having got
 * that far.
 */
package com.samsung.android.FactoryTestLauncher.addons.FTLClient;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlogConnection extends Thread
{
    private final static String CLASS_NAME = "FlogConnection";
    private static LocalSocket clientSocket_recv, clientSocket_send;
    private static LocalSocketAddress lsa_recv, lsa_send;
    private static InputStream mInputStream;
    private static OutputStream mOutputStream;
    private static boolean connected;

    public void run()
    {
        FTLUtil.log_d(CLASS_NAME, "run", "FlogConnection start");
        connected = false;
        // init replaces both sockets, so starting the thread a second time drops the old sockets
        // and connects afresh.
        init();

        while (!connected)
        {
            try
            {
                // Each socket connects only while it is not yet connected, so a socket that
                // succeeded in an earlier round is kept while the other one is retried.
                if (!clientSocket_recv.isConnected())
                {
                    clientSocket_recv.connect(lsa_recv);
                    if (clientSocket_recv.isConnected())
                        FTLUtil.log_i(CLASS_NAME, "run", "Connect client socket recv success");
                    else
                        FTLUtil.log_i(CLASS_NAME, "run", "Connect client socket recv fail");
                }

                if (!clientSocket_send.isConnected())
                {
                    clientSocket_send.connect(lsa_send);
                    if (clientSocket_send.isConnected())
                        FTLUtil.log_i(CLASS_NAME, "run", "Connect client socket send success");
                    else
                        FTLUtil.log_i(CLASS_NAME, "run", "Connect client socket send fail");
                }
            }
            catch (Exception e)
            {
                // LocalSocket.connect throws IOException when nothing listens on the name; the
                // loop then sleeps 2 s and tries again.
                FTLUtil.log_e(e);
            }

            if (clientSocket_send.isConnected() && clientSocket_recv.isConnected())
            {
                connected = true;
                FTLUtil.log_i(CLASS_NAME, "run", "Client connect success");
            }
            else
            {
                connected = false;
                FTLUtil.Sleep.sleep(2000);
            }

            if (connected)
            {
                try
                {
                    // The receive socket supplies the input stream and the send socket the output
                    // stream.
                    mInputStream = clientSocket_recv.getInputStream();
                    mOutputStream = clientSocket_send.getOutputStream();
                }
                catch (IOException e)
                {
                    FTLUtil.log_e(e);
                    connected = false;
                }
            }
        }
    }

    private static void init()
    {
        clientSocket_recv = new LocalSocket();
        clientSocket_send = new LocalSocket();
        lsa_recv = new LocalSocketAddress("FTLClientRecv");
        lsa_send = new LocalSocketAddress("FTLClientSend");
        connected = false;
    }

    public static void Write(byte[] message)
    {
        try
        {
            // When not connected the message is logged and dropped; a write error clears
            // connected, after which Write drops every message until run connects again.
            if (connected)
                mOutputStream.write(message);
            else
                FTLUtil.log_d(CLASS_NAME, "SendThread", "not connected");
        }
        catch (Exception exception)
        {
            FTLUtil.log_e(exception);
            connected = false;
        }
    }

    /**
     * Always returns a fresh 1294-byte buffer, one FtlMessage frame, read whole however the socket
     * splits it. Bytes not read stay zero; on an error, or before connecting, the whole buffer
     * stays zero.
     */
    public static byte[] Read()
    {
        byte[] message = new byte[1294];
        try
        {
            // readFully blocks the calling thread until a whole frame has arrived or the stream
            // ends.
            new DataInputStream(mInputStream).readFully(message);
        }
        catch (Exception exception)
        {
            FTLUtil.log_e(exception);
        }

        return message;
    }
}
