/*
 * Stand-in for the wireless dump's log receiver (a server that can't be had here). It listens on
 * loopback and reads what WirelessDumpService sends: the client version, the unique number, the
 * model and the NV table, the total size and the file count, then each file as its path, size
 * and bytes (strings are an int length and UTF-8 bytes, numbers big-endian). It writes each file
 * under the folder given to it, at the path it was sent with. Run it as
 * java stubs.wids.LogReceiver PORT FOLDER, or start it from a test.
 */
package stubs.wids;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LogReceiver implements Runnable {
    private final ServerSocket mServer;
    private final File mFolder;
    private volatile String mModel;
    private volatile int mReceived;

    public LogReceiver(int port, File folder) throws IOException {
        mServer = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        mFolder = folder;
    }

    public static void main(String[] args) throws IOException {
        new LogReceiver(Integer.parseInt(args[0]), new File(args[1])).run();
    }

    public Thread start() {
        Thread thread = new Thread(this, "LogReceiver");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public void close() throws IOException {
        mServer.close();
    }

    public String getModel() {
        return mModel;
    }

    /** The number of files received whole. */
    public int getReceived() {
        return mReceived;
    }

    @Override
    public void run() {
        while (!mServer.isClosed()) {
            try (Socket client = mServer.accept();
                 DataInputStream in = new DataInputStream(client.getInputStream())) {
                receive(in);
            } catch (IOException e) {
                if (!mServer.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void receive(DataInputStream in) throws IOException {
        in.readLong();
        readString(in);
        mModel = readString(in);
        readString(in);
        in.readLong();
        long count = in.readLong();
        byte[] buffer = new byte[131072];
        for (long i = 0; i < count; i++) {
            File file = new File(mFolder, readString(in));
            long size = in.readLong();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                while (size > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, size));
                    if (read < 0) {
                        throw new IOException("connection closed in " + file);
                    }
                    out.write(buffer, 0, read);
                    size -= read;
                }
            }
            mReceived++;
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
