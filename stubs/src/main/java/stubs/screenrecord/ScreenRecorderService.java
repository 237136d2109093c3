/*
 * Stand-in for the device's screen recorder service (the device's capture is not rebuilt). Its
 * binder takes two calls, each returning when done: START (1) with the file's path and the bit
 * rate records into that file, STOP (2) ends the recording and saves it. It records with Android's
 * MediaRecorder; where that writes no file, as under Robolectric, it writes a plain file instead:
 * a PNG of what is on screen, the topmost window drawn when recording stops.
 */
package stubs.screenrecord;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenRecorderService extends Service {
    public static final int START = 1;
    public static final int STOP = 2;

    private MediaRecorder mRecorder;
    private String mPath;

    private final Binder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code == START) {
                start(data.readString(), data.readInt());
            } else if (code == STOP && mRecorder != null) {
                stop();
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void start(String path, int bitrate) {
        mPath = path;
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setVideoEncodingBitRate(bitrate);
            mRecorder.setOutputFile(path);
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void stop() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
        File file = new File(mPath);
        if (file.length() > 0) {
            return;
        }
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        View screen = windows.length == 0 ? null : WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
        Bitmap frame = Bitmap.createBitmap(screen == null || screen.getWidth() == 0 ? 1 : screen.getWidth(),
                screen == null || screen.getHeight() == 0 ? 1 : screen.getHeight(), Bitmap.Config.ARGB_8888);
        if (screen != null) {
            screen.draw(new Canvas(frame));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
