/*
 * Stand-in for the device's local sockets (this host cannot create Android's). A Robolectric
 * shadow of android.net.LocalSocket that connects over a Unix domain socket: the address's name is
 * a socket file in the folder that $LOCAL_SOCKETS names, whatever the address's namespace. A name
 * with no socket file there fails to connect, as on a device where nothing listens on it.
 */
package stubs.net;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Paths;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private SocketChannel mChannel;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        String folder = System.getenv("LOCAL_SOCKETS");
        if (folder == null) {
            throw new IOException("no local socket folder");
        }
        SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
        try {
            channel.connect(UnixDomainSocketAddress.of(Paths.get(folder, endpoint.getName())));
        } catch (IOException e) {
            channel.close();
            throw e;
        }
        mChannel = channel;
    }

    @Implementation
    protected boolean isConnected() {
        return mChannel != null && mChannel.isConnected();
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (!isConnected()) {
            throw new IOException("not connected");
        }
        return Channels.newInputStream(mChannel);
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (!isConnected()) {
            throw new IOException("not connected");
        }
        return Channels.newOutputStream(mChannel);
    }

    @Implementation
    protected void close() throws IOException {
        if (mChannel != null) {
            mChannel.close();
        }
    }
}
