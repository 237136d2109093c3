/*
 * Stand-in for the device's FLS daemon (a device part, not rebuilt). It listens on the local
 * sockets FTLClientSend, where the app writes, and FTLClientRecv, where it reads, as socket files
 * in the folder given to it, and answers each 1294-byte frame (':', index 4, mode 1, length 4,
 * command 256 and data 1024 padded with '!', "0D0A") with frames of the same layout: for
 * AT+FAILDUMP=0,4, "NG" when its Flog folder holds no dump folder, else "OK" and then the name of
 * the newest dump folder there; for FSYNC, "OK" once the Flog folder's files are flushed to disk
 * ("NG" if that fails). Each answer carries the request's mode and command. Run it as
 * java stubs.flog.FlogDaemon SOCKET_FOLDER FLOG_FOLDER, or start it from a test.
 */
package stubs.flog;

import java.io.File;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class FlogDaemon implements Runnable {
    private static final int FRAME = 1294;
    private static final int COMMAND = 10;
    private static final int DATA = 266;
    private static final int END = 1290;

    private final File mSockets;
    private final File mFlog;
    private final ServerSocketChannel mRecv;
    private final ServerSocketChannel mSend;
    private final List<SocketChannel> mClients = new CopyOnWriteArrayList<>();

    public FlogDaemon(File sockets, File flog) throws IOException {
        mSockets = sockets;
        mFlog = flog;
        sockets.mkdirs();
        mRecv = listen("FTLClientRecv");
        mSend = listen("FTLClientSend");
    }

    public static void main(String[] args) throws IOException {
        new FlogDaemon(new File(args[0]), new File(args[1])).run();
    }

    private ServerSocketChannel listen(String name) throws IOException {
        Path path = new File(mSockets, name).toPath();
        Files.deleteIfExists(path);
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        return server;
    }

    public Thread start() {
        Thread thread = new Thread(this, "FlogDaemon");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public void close() throws IOException {
        mRecv.close();
        mSend.close();
        for (SocketChannel client : mClients) {
            client.close();
        }
        Files.deleteIfExists(new File(mSockets, "FTLClientRecv").toPath());
        Files.deleteIfExists(new File(mSockets, "FTLClientSend").toPath());
    }

    /** Pairs the connections in the order they come: a client connects its reader, then its writer. */
    @Override
    public void run() {
        while (mRecv.isOpen()) {
            try {
                SocketChannel recv = mRecv.accept();
                mClients.add(recv);
                SocketChannel send = mSend.accept();
                mClients.add(send);
                Thread client = new Thread(() -> serve(send, recv), "FlogDaemon client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                if (mRecv.isOpen()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(SocketChannel in, SocketChannel out) {
        try (in; out) {
            ByteBuffer request = ByteBuffer.allocate(FRAME);
            while (true) {
                request.clear();
                while (request.hasRemaining()) {
                    if (in.read(request) < 0) {
                        return;
                    }
                }
                byte[] frame = request.array();
                String command = field(frame, COMMAND, DATA - COMMAND);
                if ("AT+FAILDUMP=0,4".equalsIgnoreCase(command)) {
                    File newest = newestDump();
                    if (newest == null) {
                        answer(out, frame, "NG");
                    } else {
                        answer(out, frame, "OK");
                        answer(out, frame, newest.getName());
                    }
                } else if ("FSYNC".equals(command)) {
                    answer(out, frame, flush() ? "OK" : "NG");
                }
            }
        } catch (IOException e) {
            if (mRecv.isOpen()) {
                e.printStackTrace();
            }
        }
    }

    /** A field's text: its bytes up to the first '!'. */
    private static String field(byte[] frame, int offset, int length) {
        int end = offset;
        while (end < offset + length && frame[end] != '!') {
            end++;
        }
        return new String(frame, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** Writes a frame with the request's start, index, mode, length and command, and this data. */
    private static void answer(SocketChannel out, byte[] request, String data) throws IOException {
        byte[] frame = request.clone();
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        Arrays.fill(frame, DATA, END, (byte) '!');
        System.arraycopy(bytes, 0, frame, DATA, bytes.length);
        System.arraycopy("0D0A".getBytes(StandardCharsets.US_ASCII), 0, frame, END, 4);
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        while (buffer.hasRemaining()) {
            out.write(buffer);
        }
    }

    /** The most recently modified folder in the Flog folder, or null if it has none. */
    private File newestDump() {
        File newest = null;
        File[] files = mFlog.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory() && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }

    /** Flushes each file under the Flog folder to disk; false if one can't be, or there is no folder. */
    private boolean flush() {
        try (Stream<Path> paths = Files.walk(mFlog.toPath())) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
                    channel.force(true);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
