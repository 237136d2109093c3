/*
 * Collects device log directories onto external storage, joins a fixed Wi-Fi network, and streams
 * every collected file over a TCP socket to a collector. onStartCommand hands the requested mode
 * to startMessage, which runs startWiDS on a worker thread, either once or once per PERIOD minute.
 * startWiDS runs four steps in order: getCopyLog, then connectAp, then StartSendFiles, then
 * disconnect. The socket, its streams, the open file stream and the mode flag are fields shared by
 * the worker, the stop receiver and onDestroy, so any of them can tear the transfer down.
 * Progress, stage names and the final result go out as broadcasts on BR_PATH.
 */
package com.samsung.android.FactoryTestLauncher.addons.WirelessDump;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WirelessDumpService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Values of the "mode" intent extra. They are also stored in the mode field, where 0 means no
     * worker loop is active.
     */
    public static final int EXECUTE_TEMPORARY = 1;
    public static final int EXECUTE_INFINITELY = 2;
    /**
     * Interval between periodic runs, in minutes. It is multiplied by 60 * 1000, so 1 gives 60000
     * ms of sleep.
     */
    public static final int PERIOD = 1;

    /**
     * Sent first on the socket as an 8-byte value, before any strings.
     */
    public static final int clientVersion = 2001;

    private static final String BR_SERVICE_PATH = "com.samsung.android.wirelessdumpservice.BR_SERVICE";
    private static final String BR_PATH = "com.samsung.android.wirelessdumpservice.BR";
    /**
     * Static and reassigned on every start, so the last requested address applies to all later
     * runs of the worker loop.
     */
    private static String MAIN_IP_ADDRESS;    // ap
    private static final String DEFAULT_IP = "192.168.0.111";  // ap
    private static final int MAIN_PORT = 8216;
    /**
     * Chunk size for file streaming: 131072 bytes is 128 KiB, and each chunk is followed by one
     * SET_PROGRESS broadcast.
     */
    private static final int bufferSize = 131072;
    private static String uniqueNumber = "UN";
    private static String modelName = Support.Properties.get("ro.product.model");
    private String nvTable;
    private static final String CLASS_NAME = "WirelessDumpService";
    /**
     * Sixteen characters long. sendFiles strips exactly 16 characters from each path, so the
     * collector receives paths relative to this folder.
     */
    private static final String logPath = "/mnt/sdcard/log/";
    private boolean isRunning = false;

    private WifiManager wfMgr;
    private ConnectivityManager connectivityManager;

    /**
     * These are held as fields, not locals, so that disconnect() can close them from the stop
     * receiver or onDestroy while a transfer is running.
     */
    private Socket mainSocket;
    private OutputStream mainOutputStream;
    private InputStream mainInputStream;
    private List<File> totalFiles = null;
    /**
     * Holds the file currently being streamed, so disconnect() can close it mid-transfer.
     */
    private FileInputStream fis = null;
    private int fileCount = 0;
    private long fileSize = 0;

    /**
     * Worker loop state: 0, EXECUTE_TEMPORARY or EXECUTE_INFINITELY. The periodic loops poll it,
     * and startMessage reads it to decide whether a previous worker must be interrupted.
     */
    private int mode = 0;
    Thread thread = null;
    Thread fileSpeedThread = null;
    TimeQueue timeQueue = null;

    /**
     * A broadcast on BR_SERVICE_PATH with extra stop == 1 ends the current run. It interrupts the
     * worker, closes the socket and files, and unregisters itself. Any other value is ignored.
     */
    BroadcastReceiver SERVICE_BR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FTLUtil.log_d(CLASS_NAME, "SERVICE_BR", "onReceive");
            int receive = intent.getIntExtra("stop", 0);

            if (receive == 1) {
                Toast.makeText(WirelessDumpService.this, "Send log stopped", Toast.LENGTH_LONG).show();
                FTLUtil.log_d(CLASS_NAME, "SERVICE_BR", "receive : stop");
                if (thread != null) {
                    thread.interrupt();
                }
                disconnect();
                unregisterReceiver();
            }
        }
    };

    @Override
    public void onCreate() {
        FTLUtil.log_d(CLASS_NAME, "onCreate");
        // Read once per service creation and reused for every transfer as the second field of the
        // header.
        uniqueNumber = ModuleCommon.instance(WirelessDumpService.this).readUniqueNumber();
        nvTable = "";
        // Builds the fixed table string sent after the model name: 500 repetitions of a
        // 4-character block, giving 2000 characters.
        for (int i = 0; i < 500; i++) {
            nvTable += "000N";
        }

        wfMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        FTLUtil.log_d(CLASS_NAME, "onDestroy");
        // Interrupts the worker so its sleeps or streaming loop end. Teardown runs here as well
        // because the worker may be between steps.
        if (thread != null) {
            thread.interrupt();
        }
        disconnect();
        unregisterReceiver();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FTLUtil.log_d(CLASS_NAME, "onStartCommand");
        // While a worker is active, further start requests only show a toast. isRunning is cleared
        // only when the worker thread reaches its end.
        if (isRunning == false) {
            final int mode = intent.getIntExtra("mode", EXECUTE_TEMPORARY);
            final String ip = intent.getStringExtra("ip");

            startMessage(mode, ip);
        } else {
            Toast.makeText(WirelessDumpService.this, "please wait a moment", Toast.LENGTH_SHORT).show();
        }
        return START_NOT_STICKY;
    }

    private void registerReceiver() {
        FTLUtil.log_d(CLASS_NAME, "registerReceiver");
        // broad cast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(BR_SERVICE_PATH);
        // Registered at the start of each run and unregistered in startWiDS's finally block, so
        // stop requests are only received while a run is in progress.
        registerReceiver(SERVICE_BR, filter);
    }

    private void unregisterReceiver() {
        FTLUtil.log_d(CLASS_NAME, "unregisterReceiver");
        if (SERVICE_BR != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // That case is expected here, because both onDestroy and the stop receiver call this
            // after startWiDS has already unregistered.
            try {
                unregisterReceiver(SERVICE_BR);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void startMessage(final int mode, String ip) {
        FTLUtil.log_d(CLASS_NAME, "startMessage", "start");
        isRunning = true;
        // Remembered so that a one-off run can resume periodic mode afterwards. For example, if
        // prevMode is EXECUTE_INFINITELY, a temporary run restores it and then keeps looping.
        final int prevMode = this.mode;

        // change run Mode
        if (prevMode != 0) {
            thread.interrupt();
        }
        // A missing "ip" extra falls back to DEFAULT_IP.
        MAIN_IP_ADDRESS = ip == null ? DEFAULT_IP : ip;

        if (mode == EXECUTE_INFINITELY) {  // EXECUTE after period time
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    FTLUtil.log_d(CLASS_NAME, "startMessage", "mode = EXECUTE_INFINITELY");
                    WirelessDumpService.this.mode = EXECUTE_INFINITELY;
                    // Each pass runs a full dump and then sleeps one period. Any exception,
                    // including an interrupt during the sleep, sets mode to 0 and ends the loop.
                    while (WirelessDumpService.this.mode == EXECUTE_INFINITELY) {
                        try {
                            startWiDS();
                            Thread.sleep(PERIOD * 60 * 1000);// change to minute
                        } catch (Exception e) {
                            WirelessDumpService.this.mode = 0;
                            FTLUtil.log_d(CLASS_NAME, "startMessage", "interrupted and stop");
                        }
                    }
                    isRunning = false;
                    FTLUtil.log_d(CLASS_NAME, "startMessage", "thread stop");
                }
            });
        } else if (mode == EXECUTE_TEMPORARY) {
            // Runs once immediately and then falls back to prevMode. The result of the single run
            // does not affect the restore.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    FTLUtil.log_d(CLASS_NAME, "startMessage", "mode = EXECUTE_TEMPORARY");
                    WirelessDumpService.this.mode = EXECUTE_TEMPORARY;
                    try {
                        startWiDS();
                    } catch (Exception e) {
                        FTLUtil.log_d(CLASS_NAME, "startMessage", "interrupted and stop");
                    }

                    FTLUtil.log_d(CLASS_NAME, "startMessage", "mode change = " + prevMode);
                    WirelessDumpService.this.mode = prevMode;
                    // Runs only when prevMode was EXECUTE_INFINITELY. The order is the reverse of
                    // the periodic branch: it sleeps first, because a dump has just run.
                    while (WirelessDumpService.this.mode == EXECUTE_INFINITELY) {
                        try {
                            Thread.sleep(PERIOD * 60 * 1000);
                            startWiDS();
                        } catch (Exception e) {
                            FTLUtil.log_d(CLASS_NAME, "startMessage", "interrupted and stop");
                            WirelessDumpService.this.mode = 0;
                        }

                    }
                    isRunning = false;
                    // Resets mode so that the next startMessage sees no previous worker to
                    // interrupt.
                    WirelessDumpService.this.mode = 0;
                    FTLUtil.log_d(CLASS_NAME, "startMessage", "thread stop");
                }
            });
        }
        thread.start();
    }

    /**
     * Executes one complete dump cycle. It first opens AlertDialogActivity through a
     * PendingIntent, then asks for a device info update and registers the stop receiver. After
     * that it copies logs, joins the network and streams the files. A failure broadcasts FINISH
     * with a reason and is rethrown so the calling loop can stop.
     */
    private void startWiDS() throws Exception {
        FTLUtil.log_d(CLASS_NAME, "startWiDS", "start");
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            pIntent.send();
        } catch (PendingIntent.CanceledException cEx) {
            // A cancelled PendingIntent aborts the cycle before any work or teardown happens.
            cEx.getStackTrace();
            throw cEx;
        }
        try {
            sendBroadcast(new Intent("com.sec.factory.UPDATE_DEVICE_INFO"));
            // The receiver is registered before the long steps, so a stop request can arrive
            // during copying, connecting or sending.
            registerReceiver();
            getCopyLog();
            connectAp();
            StartSendFiles();
            // working process did well
        } catch (InterruptedException interEx) {
            sendBroadcast(new Intent(BR_PATH).putExtra("FINISH", "InterruptedException"));
            throw interEx;
        } catch (Exception e) {
            sendBroadcast(new Intent(BR_PATH).putExtra("FINISH", "FAIL : " + e.getMessage()));
            throw e;
        } finally {
            FTLUtil.log_d(CLASS_NAME, "startWiDS", "finally");
            // Runs on success and on failure, so the socket is closed and the network removal is
            // scheduled after every cycle.
            disconnect();
            unregisterReceiver();
        }
        FTLUtil.log_d(CLASS_NAME, "startWiDS", "end");
    }

    private void disconnect() {
        FTLUtil.log_d(CLASS_NAME, "disconnect", "disconnectMainSocket");
        // The streams are closed inside one try block, so an IOException on the input stream skips
        // closing the output stream and the file stream. The socket close is kept in its own block
        // so that it is still attempted.
        try {
            if (mainInputStream != null) {
                mainInputStream.close();
            }

            if (mainOutputStream != null) {
                mainOutputStream.close();
            }
            if (fis != null) {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (mainSocket != null) {
                mainSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        /* remove the current Wi-Fi network after a delay */
        Handler handler = new Handler(Looper.getMainLooper());
        // Scheduled on the main looper 5000 ms later. It removes whatever network is connected at
        // that moment, looked up by its network id.
        handler.postDelayed(new Runnable() {
            public void run() {
                FTLUtil.log_d(CLASS_NAME, "disconnect", "remove Wifi SSID : " + wfMgr.getConnectionInfo().getSSID());
                wfMgr.removeNetwork(wfMgr.getConnectionInfo().getNetworkId());
            }}, 5000);
    }

    private void StartSendFiles() throws Exception {//send list to main
        FTLUtil.log_d(CLASS_NAME, "StartSendFiles", "start");
        sendBroadcast(new Intent(BR_PATH).putExtra("SET_TEXT", "CONNECT SOCKET"));
        try {
            FTLUtil.log_i(CLASS_NAME, "StartSendFiles", "Socket connect start");
            int i = 0;
            // Makes up to 30 attempts with 1000 ms between them, about 30 seconds in all.
            // ConnectException means the collector is not yet listening, and it is retried. Other
            // IOExceptions reach the outer catch and end the step.
            while (i < 30) {  // retry up to 30 times, one second apart
                try {
                    mainSocket = new Socket(MAIN_IP_ADDRESS, MAIN_PORT);
                } catch (ConnectException ce) {  // the server is not listening yet
                    mainSocket = null;
                }
                if (mainSocket != null && mainSocket.isConnected()) {
                    break;
                }
                i++;
                FTLUtil.log_i(CLASS_NAME, "StartSendFiles", "Socket is busy, retry: " + i);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    throw ie;
                }
            }
            // Reached after all 30 attempts have failed. The run then fails with "Socket Connect
            // Fail".
            if (mainSocket == null || mainSocket.isConnected() == false) {
                throw new Exception("Socket Connect Fail");
            }
            try {
                FTLUtil.log_i(CLASS_NAME, "run", "Socket is connected    IP : " + MAIN_IP_ADDRESS);
                mainInputStream = mainSocket.getInputStream();
                mainOutputStream = mainSocket.getOutputStream();
                FTLUtil.log_i(CLASS_NAME, "run", "Socket connected");

                sendBroadcast(new Intent(BR_PATH).putExtra("SET_TEXT", "VERSION"));
                // Header order on the wire: version (8 bytes), unique number, model name, table
                // (each a 4-byte length followed by UTF-8 bytes), then total byte size and file
                // count (8 bytes each). The collector reads these fields in this order.
                writeLong(mainOutputStream, clientVersion);
                FTLUtil.log_d(CLASS_NAME, "StartSendFiles", "clientVersion : " + clientVersion);

                sendBroadcast(new Intent(BR_PATH).putExtra("SET_TEXT", "UN"));
                writeString(mainOutputStream, uniqueNumber);
                FTLUtil.log_d(CLASS_NAME, "StartSendFiles", "uniqueNumber : " + uniqueNumber);

                sendBroadcast(new Intent(BR_PATH).putExtra("SET_TEXT", "MODEL NAME"));
                writeString(mainOutputStream, modelName);
                FTLUtil.log_d(CLASS_NAME, "StartSendFiles", "modelName : " + modelName);

                sendBroadcast(new Intent(BR_PATH).putExtra("SET_TEXT", "NVTable"));
                writeString(mainOutputStream, nvTable);
                FTLUtil.log_d(CLASS_NAME, "StartSendFiles", "NVTable");

                // Reset before each scan, because getFileList appends to totalFiles and adds to
                // fileSize instead of returning them.
                totalFiles = new ArrayList<File>();
                fileSize = 0;

                File fileSend = new File(logPath);/* add File for sending list */
                fileCount = getFileList(fileSend);

                sendBroadcast(new Intent(BR_PATH).putExtra("SET_TEXT", "FILE INFO"));
                // Total size and count are sent before any file data, so the collector knows in
                // advance how many file records will follow.
                writeLong(mainOutputStream, fileSize); /* size info */
                writeLong(mainOutputStream, fileCount); /* count info */

                FTLUtil.log_d(CLASS_NAME, "StartSendFiles", "fileSize : " + fileSize);
                FTLUtil.log_d(CLASS_NAME, "StartSendFiles", "fileCount : " + fileCount);
                sendBroadcast(new Intent(BR_PATH).putExtra("SET_FILE_NUMBER", fileCount));

                sendFiles(totalFiles);
                sendBroadcast(new Intent(BR_PATH).putExtra("FINISH", "PASS"));
            } catch (Exception e) {
                // Any failure after the socket has connected is reported as "SERVICE STOP".
                // startWiDS then adds its own FINISH with the exception message.
                sendBroadcast(new Intent(BR_PATH).putExtra("FINISH", "SERVICE STOP"));
                throw e;
            }
        } catch (IOException e) {  // Socket error
            e.printStackTrace();
            throw e;
        }
        FTLUtil.log_d(CLASS_NAME, "StartSendFiles", "end StartSendFiles");
    }

    /**
     * Walks targetDir recursively. Readable regular files are added to totalFiles and their
     * lengths are added to fileSize. The return value is the number of files added. A directory
     * that cannot be listed counts as 0.
     */
    private int getFileList(File targetDir) {
        File[] files = targetDir.listFiles();
        int fileCnt = 0;
        if (files != null) {
            for (File file : files) {
                // Entries named "cp" are skipped at every depth. As a result, the tombstone copy
                // that getCopyLog places in log/cp is never sent.
                if (!file.getName().equals("cp")) {
                    if (file.isFile()) {
                        if (file.canRead()) {
                            totalFiles.add(file);
                            FTLUtil.log_d(CLASS_NAME, "GetFileList", "File: " + file.getPath());
                            fileCnt++;
                            fileSize += (file.length());
                        }
                    } else {
                        // Anything that is not a regular file is recursed into. For a
                        // non-directory, listFiles returns null, so it adds nothing.
                        fileCnt += getFileList(file);
                    }
                }
            }
        }
        return fileCnt;
    }

    private void sendFiles(List<File> fileList) throws Exception {
        FTLUtil.log_d(CLASS_NAME, "sendFiles", "start");

        // The progress bar maximum is the byte total from getFileList. SET_PROGRESS then reports
        // the running byte count across all files against it.
        sendBroadcast(new Intent(BR_PATH).putExtra("SET_PROGRESSBAR_MAX", fileSize));
        long bytesReadLen = 0;

        // Keeps the last 100 chunk records. The speed thread reads them while this loop writes
        // them.
        timeQueue = new TimeQueue(100);
        speedCheckStart();

        try {
            for (File file : fileList) {
                long remainedFileSize;
                FTLUtil.log_d(CLASS_NAME, "sendFiles", "Send: " + file.getPath());
                remainedFileSize = file.length();

                if (mainSocket.isConnected() == false) { // 전송 전 한번 더 체크
                    FTLUtil.log_d(CLASS_NAME, "sendFiles", "connection is lost");
                    throw new Exception("Lost Connection");
                }

                String filePath = file.getPath();
                // Removes the 16-character prefix of logPath. For example,
                // /mnt/sdcard/log/abox/x.log becomes abox/x.log.
                final String sendingFilePath = filePath.substring(16);
                sendBroadcast(new Intent(BR_PATH).putExtra("SET_CURRENT_FILE_NAME", sendingFilePath));

                writeString(mainOutputStream, sendingFilePath); // filePath
                // Each file record is its relative path string, then its length as 8 bytes, then
                // exactly that many raw bytes.
                writeLong(mainOutputStream, remainedFileSize); // remainedFileSize

                byte[] buf = new byte[bufferSize];
                int readLength;
                fis = new FileInputStream(file.getPath());
                while (remainedFileSize > 0) {
                    // Reads at most the smaller of 131072 and the bytes still owed. For a
                    // 300000-byte file, this reads 131072, then 131072, then 37856.
                    readLength = fis.read(buf, 0, (int) Math.min(buf.length, remainedFileSize));
                    if (readLength == -1) { // file done
                        break;
                    }
                    timeQueue.addCurrTime(readLength);

                    mainOutputStream.write(buf, 0, readLength);
                    remainedFileSize -= readLength;
                    bytesReadLen += readLength;

                    sendBroadcast(new Intent(BR_PATH).putExtra("SET_PROGRESS", bytesReadLen));
                    // Gives a pending interrupt from the stop receiver or onDestroy a point at
                    // which to surface as InterruptedException.
                    Thread.sleep(0); // for android interrupt
                }
                fis.close();
                sendBroadcast(new Intent(BR_PATH).putExtra("SET_COUNT", 0));
                mainOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The speed reporter is stopped whether the transfer finishes or fails.
            speedCheckStop();
        }
    }

    private void connectAp() throws Exception {
        FTLUtil.log_d(CLASS_NAME, "connectAp", "start");
        sendBroadcast(new Intent(BR_PATH).putExtra("SET_TEXT", "CONNECT AP"));

        // Joins the fixed collector network. The SSID and key are wrapped in double quotes, as
        // WifiConfiguration requires for plain-text values.
        wfMgr.setWifiEnabled(true);
        final String networkSSID = "wids_server";
        final String networkPass = "<WIFI_PASSWORD>";

        WifiConfiguration wfConfig = new WifiConfiguration();
        wfConfig.SSID = "\"".concat(networkSSID).concat("\"");
        wfConfig.preSharedKey = "\"".concat(networkPass).concat("\"");

        // Connect to given WiFi network
        int netId = wfMgr.addNetwork(wfConfig);
        // addNetwork returns -1 when the configuration is rejected. Otherwise the device drops its
        // current network and switches to the new one.
        if (netId != -1) {
            wfMgr.disconnect();
            wfMgr.enableNetwork(netId, true);
            wfMgr.reconnect();

            NetworkInfo wifiInfo;
            // Polls up to 60 times at 500 ms intervals, about 30 seconds in all. The method
            // returns as soon as Wi-Fi reports connected.
            for (int i = 1; i <= 60; i++) { // need to check real test
                wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    FTLUtil.log_i(CLASS_NAME, "connectAp", "Connected success");
                    return;
                } else {
                    FTLUtil.log_i(CLASS_NAME, "connectAp", "Not connected, Retry: " + i);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    throw ie;
                }
            }
        } else {
            // A rejected configuration waits one second and then fails through the throw below.
            FTLUtil.log_d(CLASS_NAME, "connectAp", "Connect failed");
            // need to check disconnect
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                FTLUtil.log_d(CLASS_NAME, "connectAp", e.getMessage());
                throw e;
            }
        }
        // Reached both when polling times out and when addNetwork fails, so every path that does
        // not connect ends in this exception.
        throw new Exception("connectAp");
    }

    private void getCopyLog() throws Exception {
        FTLUtil.log_d(CLASS_NAME, "getCopyLog");
        sendBroadcast(new Intent(BR_PATH).putExtra("SET_TEXT", "COPY TO SD"));

        String SDcardState = Environment.getExternalStorageState();

        // A storage state other than mounted aborts the cycle before anything is copied.
        if (!Environment.MEDIA_MOUNTED.equals(SDcardState)) {
            // This runs on the dump's thread, which has no looper: the toast is shown on the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(WirelessDumpService.this, "External SD Card UnMounted!!\nplease check if USB cable is connected or SD card is not inserted", Toast.LENGTH_LONG).show();
                }
            });
            throw new Exception("External SD Card UnMounted");
        }

        /* data/log directory */
        File originDirectory = new File("/data/log");

        /* data/log/err directory */
        File originErrDirectory = new File("/data/log/err");

        /* efs/root/ERR directory */
        File originUBDErrDirectory = new File("/efs/root/ERR");

        /* tombstones/mdm dir */
        File originTombstoneDirectory = new File("/tombstones/mdm");

        /* abox log dir */
        File originAboxDir = new File("/data/vendor/log/abox");

        /* destination directory */
        File destDirectory = new File("/mnt/sdcard/log");

        /* destination CP directory */
        File destCPDirectory = new File(destDirectory + "/cp");

        /* destination abox directory */
        File destAboxDirectory = new File(destDirectory + "/abox");

        /* bt log */
        File btlog = new File("/data/app/bt.log");

        /* Dir copy */
        copyDirectory(originDirectory, destDirectory);

        /* CP Dir copy */
        copyDirectory(originTombstoneDirectory, destCPDirectory);

        /* abox Dir copy */
        copyDirectory(originAboxDir, destAboxDirectory);

        /* Err Dir copy */
        if (!originErrDirectory.getPath().contains(originDirectory.getPath())) {
            // Runs only when the err path is outside /data/log. With these paths it never runs,
            // because /data/log/err is already copied by the recursive /data/log copy.
            copyDirectory(originErrDirectory, destDirectory);
        }

        /* UBD Err Dir copy */
        if (!originUBDErrDirectory.getPath().contains(originDirectory.getPath())) {
            // The ERR path does not contain /data/log, so this copy runs. It merges its contents
            // into the log destination root.
            copyDirectory(originUBDErrDirectory, destDirectory);
        }
        // The file is copied only when it is present, and the result of the copy is not checked.
        if (btlog.exists() == true) {
            FTLUtil.log_d(CLASS_NAME, "btlog.exists == true");
            WriteToSDcard("/data/app/bt.log", "/mnt/sdcard/log/bt.log", "bt.log");
        }

        FTLUtil.log_d(CLASS_NAME, "broadcast media mounted = ", Environment.getExternalStorageDirectory().getPath());
        try {
            FTLUtil.log_d(CLASS_NAME, "getCopyLog", "request to scan");
            // The directory scan method is looked up by reflection. If it is missing or fails, the
            // error is logged and the cycle continues.
            final Method semScanDirectories = MediaScannerConnection.class.getMethod("semScanDirectories", Context.class, String[].class, MediaScannerConnection.OnScanCompletedListener.class);
            semScanDirectories.invoke(null, getApplicationContext(), new String[]{Environment.getExternalStorageDirectory().getPath() + "/log"}, new MediaScanCompletedListner());
        } catch (Exception ex) {
            FTLUtil.log_d(CLASS_NAME, "getCopyLog", ex.getMessage());
        }
        FTLUtil.log_d(CLASS_NAME, "getCopyLog", "done");
        /* flush delay */
        try {
            // Waits 5000 ms after copying and scanning, before the network and send steps start.
            // An interrupt here aborts the cycle.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            throw e;
        }
    }

    /**
     * Passed to the scan request. It only logs completion, and nothing waits for it.
     */
    private class MediaScanCompletedListner implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String s, Uri uri) {
            FTLUtil.log_d(CLASS_NAME, "onScanCompleted", "onScanCompleted");
        }
    }

    /**
     * Copies a file or a directory tree. Errors on individual files are logged and skipped, so a
     * partial copy still counts as success for the caller.
     */
    private void copyDirectory(File sourceLocation, File targetLocation) {
        FTLUtil.log_d(CLASS_NAME, "copyDirectory : ", sourceLocation + " / " + targetLocation);
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                // mkdir creates only the last path level. If the parent is missing, this fails
                // silently, and the file opens below then log FileNotFoundException.
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            // An empty or unlistable directory ends this branch early, after its target folder has
            // already been created.
            if (children == null || children.length <= 0) return;
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        } else {
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(sourceLocation);
                out = new FileOutputStream(targetLocation);

                byte[] buf = new byte[1024];
                int len;
                // Copies 1024 bytes at a time until read returns 0 or -1.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (FileNotFoundException fe) {
                System.err.println("// Exception from");
                FTLUtil.log_d(CLASS_NAME, "FileNotFoundException : ", Log.getStackTraceString(fe));
            } catch (Exception e) {
                FTLUtil.log_d(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        FTLUtil.log_d(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        FTLUtil.log_d(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * Fixed-size ring of (byte count, timestamp) pairs with a running byte sum. Transfer speed is
     * computed from the oldest retained entry.
     */
    class TimeQueue {
        private int size;
        private long queue[][];
        private int curr = 0;
        private long sum = 0;
        boolean running;

        TimeQueue(int size) {
            this.size = size;
            // Each row holds [bytes, timeMillis]. A timestamp of 0 marks a slot that has not been
            // filled yet.
            queue = new long[size][2];
            running = false;
        }

        public void addCurrTime(long data) {
            long time = System.currentTimeMillis();
            add(data, time);
        }

        /**
         * Overwrites the slot at curr, replacing its old byte count in sum with the new one, and
         * then advances curr modulo size. With size 100, the 101st add replaces the first entry.
         */
        public synchronized void add(long data, long time) {
            while (running == true);
            running = true;
            if (curr == size) {
                curr = 0;
            }
            sum -= queue[curr][0];
            queue[curr][0] = data;
            queue[curr][1] = time;
            sum += queue[curr++][0];
            curr = curr % size;
            running = false;
        }

        /**
         * Returns bytes per millisecond across the retained window. curr points at the oldest
         * entry, because it is the next slot to be overwritten.
         */
        public synchronized long getSpeed() {
            while (running == true);
            running = true;
            long time = this.queue[curr][1];
            long currTime = System.currentTimeMillis();
            running = false;
            // Before the ring has wrapped, the slot at curr is still empty. The oldest real entry
            // is then slot 0, and an empty ring (curr == 0) reports 0.
            if (time == 0) {
                if (curr == 0) {
                    return 0;
                }
                return sum / (currTime - this.queue[0][1]);
            }
            // For example, 100 chunks totalling 13107200 bytes with the oldest entry 1000 ms ago
            // gives 13107 bytes per ms.
            return sum / (currTime - time);
        }
    }

    /**
     * Copies originfile to destfile and returns true only if the whole copy loop finished.
     * DumpType is used only in the log line.
     */
    private boolean WriteToSDcard(String originfile, String destfile, String DumpType) {
        FTLUtil.log_i(CLASS_NAME, "write to sdcard DumpType : ", DumpType);
        FileOutputStream fos = null;
        FileInputStream fis = null;
        boolean isFileWrite = false;

        try {
            fis = new FileInputStream(originfile);
            fos = new FileOutputStream(destfile);

            byte[] buf = new byte[1024];
            int len;

            while ((len = fis.read(buf)) > -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            isFileWrite = true;
        } catch (FileNotFoundException fne) {
            FTLUtil.log_e(CLASS_NAME, "fnfe : ", fne.getMessage());
            System.err.println("// Exception from");
            FTLUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(fne));
        } catch (Exception e) {
            FTLUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
        } finally {
            if (fos != null) {
                try {
                    // The data is forced to storage before closing, even after a failed copy.
                    fos.getFD().sync();
                } catch (Exception e) {
                    FTLUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                }
                try {
                    fos.close();
                } catch (Exception e) {
                    FTLUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    FTLUtil.log_e(CLASS_NAME, "Exception : ", Log.getStackTraceString(e));
                }
            }
        }
        return isFileWrite;
    }

    /**
     * Produces 8 bytes in big-endian order, ByteBuffer's default, which is the byte order used for
     * every length and size on the wire.
     */
    public byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * Expects exactly 8 bytes. More than 8 overflow the buffer, and fewer leave too few bytes to
     * read a long.
     */
    public long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.put(bytes);
        buffer.flip();//need flip
        return buffer.getLong();
    }

    /**
     * Produces 4 bytes in big-endian order. It is used only for string length prefixes.
     */
    public byte[] intToBytes(int x) {
        ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        buffer.putInt(x);
        return buffer.array();
    }

    private void writeInt(OutputStream outputStream, int info) throws Exception {
        try {
            byte byteArray[] = intToBytes(info);
            outputStream.write(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
            FTLUtil.log_d(CLASS_NAME, "writeInt", e.getMessage());
            throw e;
        }
    }

    private void writeLong(OutputStream outputStream, long info) throws Exception {
        try {
            byte byteArray[] = longToBytes(info);
            outputStream.write(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
            FTLUtil.log_d(CLASS_NAME, "writeLong", e.getMessage());
            throw e;
        }
    }

    /**
     * Writes a 4-byte length holding the UTF-8 byte count, not the character count, followed by
     * the bytes. A null string throws, which aborts the transfer.
     */
    private void writeString(OutputStream outputStream, String info) throws Exception {
        try {
            byte byteArray[] = info.getBytes("UTF-8");
            writeInt(outputStream, byteArray.length);
            outputStream.write(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
            FTLUtil.log_d(CLASS_NAME, "writeString", e.getMessage());
            throw e;
        }
    }

    /**
     * Starts a thread that broadcasts SET_SPEED once per second from timeQueue. It returns false
     * only if the thread could not be created or started.
     */
    private boolean speedCheckStart() {
        try {
            FTLUtil.log_d(CLASS_NAME, "speedCheckStart", "start");
            fileSpeedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean running = true;
                    while (running) {
                        try {
                            long speed = timeQueue.getSpeed();
                            sendBroadcast(new Intent(BR_PATH).putExtra("SET_SPEED", speed));

                            Thread.sleep(1000);
                        } catch (Exception e) {
                            // Any exception ends the loop. This includes the interrupt from
                            // speedCheckStop and a NullPointerException once timeQueue has been
                            // cleared.
                            FTLUtil.log_d(CLASS_NAME, "speedCheckStart", "fileSpeedThread stop");
                            running = false;
                        }
                    }
                }
            });
            fileSpeedThread.start();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean speedCheckStop() {
        try {
            FTLUtil.log_d(CLASS_NAME, "speedCheckStop", "stop");
            if (fileSpeedThread != null) {
                fileSpeedThread.interrupt();
                fileSpeedThread = null;
            }
            // Cleared after the interrupt, so a speed thread still running its loop fails on its
            // next read and exits.
            timeQueue = null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
