/*
 * Builds and parses fixed 1294-byte frames, the size FlogConnection.Read returns. Each frame holds
 * a start byte, 4 index bytes, a mode byte, 4 length bytes, a 256-byte command field, a 1024-byte
 * data field and 4 end bytes. Both text fields are padded with '!' (0x21), and getCmd and getData
 * read each field up to its first '!'.
 */
package com.samsung.android.FactoryTestLauncher.addons.FTLClient;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FtlMessage
{
    private static final String CLASS_NAME = "FtlMessage";

    public static final int START = 1;
    public static final int MODE = 1;
    public static final int INDEX = 4;
    public static final int LENGTH = 4;
    public static final int COMMAND = 256;
    public static final int DATA = 1024;
    public static final int END = 4;

    /**
     * One buffer shared by every caller: each getSendMsg call clears it and returns its backing
     * array, so the next call overwrites the array returned by the earlier one.
     */
    private static ByteBuffer SendMsgBuffer = ByteBuffer.allocate(1294);

    public static byte[] getSendMsg(char crud, String command, String data)
    {
        ((Buffer) SendMsgBuffer).clear();
        int curLength = 0;

        // Set Start
        SendMsgBuffer.put((byte) 0x3A);

        // Set Index
        SendMsgBuffer.put((byte) 0x30);
        SendMsgBuffer.put((byte) 0x30);
        SendMsgBuffer.put((byte) 0x30);
        SendMsgBuffer.put((byte) 0x30);

        // Set Mode
        SendMsgBuffer.put((byte) crud);

        // Set Length
        SendMsgBuffer.put((byte) 0x30);
        SendMsgBuffer.put((byte) 0x30);
        SendMsgBuffer.put((byte) 0x30);
        SendMsgBuffer.put((byte) 0x30);

        // Set COMMAND
        SendMsgBuffer.put(command.getBytes(), 0, command.getBytes().length);

        // START + LENGTH + MODE + INDEX is 10, the offset where the command begins, even though
        // the fields are written in a different order. Lengths count bytes from getBytes, not
        // characters; for command "ping" the log shows 14.
        curLength = START + LENGTH + MODE + INDEX + command.getBytes().length;
        FTLUtil.log_d(CLASS_NAME, "getSendMsg", "curLen : " + curLength);

        // Pad the command field with '!' up to 256 bytes
        for (int i = 0; i < COMMAND - (command.getBytes().length); i++)
        {
            // For "ping" this writes 252 '!' bytes, so the data starts at offset 266. A command
            // over 256 bytes, or data over 1024 bytes, pushes the frame past 1294 bytes, and a
            // later put throws BufferOverflowException.
            SendMsgBuffer.put((byte) 0x21);
        }

        // Set Data
        SendMsgBuffer.put(data.getBytes(), 0, data.getBytes().length);

        curLength = START + LENGTH + MODE + INDEX + COMMAND + data.getBytes().length;
        FTLUtil.log_d(CLASS_NAME, "getSendMsg", "curLen : " + curLength);

        // Pad the data field with '!' up to 1024 bytes
        for (int i = 0; i < DATA - data.getBytes().length; i++)
        {
            SendMsgBuffer.put((byte) 0x21);
        }

        // Set END
        byte[] endMsg =
        { 0x30, 0x44, 0x30, 0x41 }; // "0D0A"

        SendMsgBuffer.put(endMsg, 0, endMsg.length);

        return SendMsgBuffer.array();
    }

    public static String getCmd(byte[] msg)
    {
        byte[] temp = new byte[COMMAND];
        int i;
        for (i = 0; i < COMMAND; i++)
        {
            // The command starts at offset 10; a '!' inside the command itself also ends the read
            // early.
            if (msg[START + LENGTH + MODE + INDEX + i] == 0x21)
                break;
            else
                temp[i] = msg[START + LENGTH + MODE + INDEX + i];
        }

        String cmd = new String(temp, 0, i);
        FTLUtil.log_d(CLASS_NAME, "getSendMsg", "CMD : " + cmd);

        return cmd;
    }

    public static String getData(byte[] msg)
    {
        byte[] temp = new byte[DATA];
        int i;
        for (i = 0; i < DATA; i++)
        {
            // The data starts at offset 266 (10 + 256); a field of 1024 bytes with no '!' is
            // returned whole.
            if (msg[START + LENGTH + MODE + INDEX + COMMAND + i] == 0x21)
                break;
            else
                temp[i] = msg[START + LENGTH + MODE + INDEX + COMMAND + i];
        }

        String data = new String(temp, 0, i);
        FTLUtil.log_d(CLASS_NAME, "getSendMsg", "Data : " + data);

        return data;
    }
}
