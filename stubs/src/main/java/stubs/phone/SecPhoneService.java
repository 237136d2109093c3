/*
 * Stand-in for the device's phone service (com.sec.phone's SecPhoneService and SecPhoneService2;
 * the radio is not rebuilt). Its Messenger takes OEM raw requests: the bytes under "request" in a
 * message's data, a function tag, a command, a big-endian 16-bit length equal to the request's
 * size, then its arguments. It answers msg.replyTo with the same what and an "error" int: 0 for a
 * well-formed system dump request (tag 7), GENERIC_FAILURE otherwise.
 */
package stubs.phone;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class SecPhoneService extends Service {
    public static final int SYSDUMP_TAG = 7;
    public static final int GENERIC_FAILURE = 2;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message reply = Message.obtain(null, msg.what);
            reply.getData().putInt("error", isWellFormed(msg.getData().getByteArray("request")) ? 0 : GENERIC_FAILURE);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    });

    private static boolean isWellFormed(byte[] request) {
        return request != null && request.length >= 4 && request[0] == SYSDUMP_TAG
                && ((request[2] & 0xff) << 8 | (request[3] & 0xff)) == request.length;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
