/*
 * A background service that answers an AT command broadcast asking for a failure dump and, over a
 * bound Messenger, an FSYNC request. For "AT+FAILDUMP=0,4" the receiver sends the command through
 * FlogConnection and reads the replies. It stores the request in mLogListInfo and starts a chain
 * on mHandler: REQUEST_MAKE_CP_LOG, then the FactoryLogMaker callback posts MAKE_LOG_LIST or
 * RESPONSE_RESULT, and MAKE_LOG_LIST posts RESPONSE_RESULT. MAKE_LOG_LIST writes a loglist file
 * with device data, the spec and value from SSFH, the Flog dump files and the filtered CP log
 * files. The final step broadcasts OK with that file name, or NG.
 */
package com.samsung.android.FactoryTestLauncher.addons.FTLClient;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FTLClient extends Service {

    private static final String CLASS_NAME = "FTLClient";

    /**
     * Broadcast action for every answer sent by responseResult; its extras are "command" and
     * "data".
     */
    public final static String ACTION_RESPONSE_AT_COMMAND = "com.android.rdm.action.RESPONSE_AT_COMMAND";

    public final static String ACTION_REQUEST_AT_COMMAND = "com.android.rdm.action.REQUEST_AT_COMMAND";

    /**
     * Message.what values for the bound Messenger: a client sends the request code with replyTo
     * set and gets the response code back.
     */
    public final static int REQUEST_FSYNC_TO_FTLCLIENT = 1;

    public final static int RESPONSE_FSYNC_FROM_FTLCLIENT = 2;


    /**
     * Substrings of CP log names, filled once in onCreate from two raw resources and read by
     * checkCPLogList.
     */
    private HashSet<String> mHsCPLogList;

    /**
     * Indices into the two-element arrays returned by receive().
     */
    private final int CMD = 0;

    private final int DATA = 1;

    /**
     * Hands the request from the receiver to MAKE_LOG_LIST. A later request arriving before that
     * step runs overwrites it.
     */
    private LogListInfo mLogListInfo;

    final Messenger mMessenger = new Messenger(new MessageHandler());

    /**
     * What codes for mHandler, which runs the dump steps in order after the receiver returns.
     */
    private final int MAKE_LOG_LIST = 1;

    private final int REQUEST_MAKE_CP_LOG = 2;

    private final int RESPONSE_RESULT = 3;

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MAKE_LOG_LIST:
                FTLUtil.log_d(CLASS_NAME, "handleMessage", "MAKE_LOG_LIST");
                // Returns null when writing fails, which RESPONSE_RESULT turns into NG.
                String name = makeLogListFile(mLogListInfo.data, mLogListInfo.rdmKey,
                        mLogListInfo.FLS);
                if (name == null || "".equalsIgnoreCase(name)) {
                    FTLUtil.log_d(CLASS_NAME, "onReceive", "LogList FileName null");
                } else {
                    FTLUtil.log_d(CLASS_NAME, "onReceive", "LogList FileName : " + name);
                }
                // Reposted instead of calling responseResult directly, so success and the failure
                // from onMake leave through the same step.
                mHandler.sendMessage(mHandler.obtainMessage(RESPONSE_RESULT, name));
                break;

            case REQUEST_MAKE_CP_LOG:
                FTLUtil.log_d(CLASS_NAME, "handleMessage", "REQUEST_MAKE_CP_LOG");
                // The outcome arrives through the MakeResultListener given in onCreate, which
                // continues the chain.
                mFactoryLogMaker.requestQCModelLog();
                break;

            case RESPONSE_RESULT:
                FTLUtil.log_d(CLASS_NAME, "handleMessage", "RESPONSE_RESULT");
                String filename = (String) msg.obj;
                FTLUtil.log_d(CLASS_NAME, "handleMessage", filename);
                // A null name means no list was written, so NG is sent with empty data.
                if (filename == null) {
                    responseResult("NG", "");
                } else {
                    responseResult("OK", filename);
                }
                break;
            }
        }
    };

    private FactoryLogMaker mFactoryLogMaker;

    private FlogConnection mFlogConnection;

    private BroadcastReceiver mFtlRdmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FTLUtil.log_d(CLASS_NAME, "onReceive", "onReceive Action = " + action);
            if (ACTION_REQUEST_AT_COMMAND.equals(action)) {
                String command = intent.getStringExtra("command");
                String data = intent.getStringExtra("data");
                FTLUtil.log_d(CLASS_NAME, "onReceive", "ACTION_REQUEST_AT_COMMAND : " + command
                        + "_" + data);
                // Only this exact command, in any letter case, starts a dump; other commands and
                // actions get no answer.
                if ("AT+FAILDUMP=0,4".equalsIgnoreCase(command)) {
                    FTLUtil.log_d(CLASS_NAME, "onReceive", "AT+FAILDUMP=0,4");
                    // The spec and value are read from the last line of SSFH, so without that file
                    // the request fails at once.
                    if (!Support.Kernel.isExistFile("/efs/FactoryApp/SSFH")) {
                        FTLUtil.log_d(CLASS_NAME, "onReceive", "SSFH File not exist");
                        responseResult("NG", "");
                        return;
                    }
                    String rdmKey = ModuleCommon.instance(context).getRdmKey();
                    // FLS is read here because removeFLSDirs deletes it later, while the list is
                    // being built.
                    String fls = Support.Kernel.read("/efs/FactoryApp/FLS");
                    FTLUtil.log_d(CLASS_NAME, "onReceive", "RDM Key : " + rdmKey + " FLS : " + fls);

                    // The first reply only says whether the dump was accepted. When its data is
                    // NG, the reply's own cmd and data are broadcast as the answer.
                    FlogConnection.Write(FtlMessage.getSendMsg('0', command, data));
                    String[] receive = receive();
                    if ("NG".equalsIgnoreCase(receive[DATA])) {
                        responseResult(receive[CMD], receive[DATA]);
                    } else {
                        // The data of the second reply names the dump folder, which getFlogPaths
                        // later uses under the Flog directory.
                        String[] tmpAt = receive();
                        mLogListInfo = new LogListInfo();
                        mLogListInfo.data = tmpAt[DATA];
                        mLogListInfo.FLS = fls;
                        mLogListInfo.rdmKey = rdmKey;
                        // CP logs are collected first; the log list is written once that finishes
                        mHandler.sendEmptyMessage(REQUEST_MAKE_CP_LOG);
                    }
                }
            }
        }
    };

    /**
     * Sends the answer back as a broadcast, with no target package set on the intent.
     */
    public void responseResult(String cmd, String data) {
        Intent intent = new Intent();
        intent.setAction(ACTION_RESPONSE_AT_COMMAND);
        intent.putExtra("command", cmd);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    public void onCreate() {
        super.onCreate();
        FTLUtil.log_i(CLASS_NAME, "onCreate");

        // Registered first, so AT requests can arrive while the connection and log maker are still
        // being set up.
        registerFtlRdmReceiver();

        mFlogConnection = new FlogConnection();
        mFlogConnection.start();

        // On true the log list is written. On false NG is sent, with no list.
        mFactoryLogMaker = new FactoryLogMaker(this, new FactoryLogMaker.MakeResultListener() {
            @Override
            public void onMake(boolean res) {
                FTLUtil.log_i(CLASS_NAME, "onMake", "res : " + res);
                if (res == true) {
                    mHandler.sendEmptyMessage(MAKE_LOG_LIST);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(RESPONSE_RESULT, null));
                }
            }
        });

        initCPLogList();
    }

    /**
     * Adds each line of both resources to the set, so repeated lines count once. If reading
     * throws, the rest of that resource is skipped and the set holds only the lines read before
     * it.
     */
    private void initCPLogList() {
        FTLUtil.log_i(CLASS_NAME, "initCPLogList", "");

        mHsCPLogList = new HashSet<String>();

        InputStream is = getResources().openRawResource(R.raw.lsi_cploglist);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                mHsCPLogList.add(line);
            }
            reader.close();
        } catch (IOException e) {
            FTLUtil.log_e(e);
        }

        is = getResources().openRawResource(R.raw.qc_cploglist);

        reader = new BufferedReader(new InputStreamReader(is));

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                mHsCPLogList.add(line);
            }
            reader.close();
        } catch (IOException e) {
            FTLUtil.log_e(e);
        }
    }

    /**
     * Matches when the name contains any entry as a substring, for example "abc_1_2.log" against
     * "abc". An empty line in either resource would match every name.
     */
    private boolean checkCPLogList(String logName) {
        Iterator<String> iterator = mHsCPLogList.iterator();
        while (iterator.hasNext()) {
            String cpLogName = iterator.next();
            if (logName.contains(cpLogName)) {
                FTLUtil.log_i(CLASS_NAME, "checkCPLogList", "exist");
                return true;
            }
        }
        return false;
    }

    public void registerFtlRdmReceiver() {
        IntentFilter filter = new IntentFilter();
        // Same string as ACTION_REQUEST_AT_COMMAND.
        filter.addAction("com.android.rdm.action.REQUEST_AT_COMMAND");
        registerReceiver(mFtlRdmReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mFtlRdmReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding exposes only the FSYNC Messenger; AT requests come in by broadcast.
        return mMessenger.getBinder();
    }

    /**
     * Reads one raw reply from FlogConnection and splits it with FtlMessage into command (index
     * CMD) and data (index DATA).
     */
    public String[] receive() {
        byte[] buf = FlogConnection.Read();
        FTLUtil.log_d(CLASS_NAME, "onReceive", "read val : " + new String(buf));
        String[] tmpAT = new String[2];
        tmpAT[CMD] = FtlMessage.getCmd(buf);
        tmpAT[DATA] = FtlMessage.getData(buf);
        FTLUtil.log_d(CLASS_NAME, "onReceive", "cmd : " + tmpAT[CMD] + " data : " + tmpAT[DATA]);
        return tmpAT;
    }

    /**
     * Builds the list under /sdcard/log/LogList/ and returns the file name, or null if writing
     * fails. The file index is the number of entries already in that folder. For example, 12
     * entries and key K give "loglist_0012_K".
     */
    public String makeLogListFile(String logPath, String rdmKey, String FLS) {
        ModuleCommon mc = ModuleCommon.instance(this);
        int size = 0;
        File dirFile = null;
        String folderPath = null;
        try {
            folderPath = "/sdcard/log/LogList/";
            dirFile = new File(folderPath);

            if (dirFile.exists() == false) {
                FTLUtil.log_d(CLASS_NAME, "makeLogListFile", "Create " + folderPath);
                dirFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FTLUtil.log_d(CLASS_NAME, "makeLogListFile", "getinfo");

        String model = mc.getModelName();
        String un = mc.readUniqueNumber();
        String spec = "";
        String value = "";

        // Deletes the FLS file; the FLS value has already been passed in by the caller.
        removeFLSDirs();

        spec = getSpec();
        value = getValue();

        String flogPathList = getFlogPaths(logPath);
        String cpLogPathList = getCPLogs();

        File[] logListFiles = dirFile.listFiles();
        if (logListFiles != null)
            size = logListFiles.length;
        String fileName = "loglist_" + String.format("%04d", size) + "_" + rdmKey;
        FTLUtil.log_d(CLASS_NAME, "makeLogListFile", "filename : " + fileName);
        try {
            File file = new File(folderPath + fileName);
            FileWriter fw = new FileWriter(file);
            fw.write("1.MODEL : " + model + "\n");
            fw.write("2.UN : " + un + "\n");
            fw.write("3.RDM KEY : " + rdmKey + "\n");
            fw.write("4.FAIL ITEM : " + FLS + "\n");
            fw.write("5.SPEC : " + spec + "\n");
            fw.write("6.VALUE : " + value + "\n");
            // The LOG PATH header is followed by one "path,Nbytes" line per Flog file, then the CP
            // log lines if there are any.
            fw.write("7.LOG PATH : 1\n" + flogPathList);
            if (cpLogPathList != null) {
                fw.write(cpLogPathList);
            }

            fw.close();
            FTLUtil.log_d(CLASS_NAME, "makeLogListFile", "loglist file success");
        } catch (Exception e) {
            e.printStackTrace();
            // No file was written, so none is named: the answer is NG.
            return null;
        }

        return fileName;
    }

    private void removeFLSDirs() {
        if (new File("/efs/FactoryApp/FLS").delete()) {
            FTLUtil.log_d(CLASS_NAME, "removeFLSDirs", "FLS file delete");
        } else {
            FTLUtil.log_d(CLASS_NAME, "removeFLSDirs", "FLS file delete fail");
        }
    }

    /**
     * Lists the error-folder entries first, then the sdcard CP entries, one per line. Returns null
     * when both are empty, so makeLogListFile writes no CP lines.
     */
    private String getCPLogs() {
        FTLUtil.log_d(CLASS_NAME, "getCPLogs", "");

        ArrayList<String> errList = getErrLogs();
        ArrayList<String> sdCpLogList = getSdCpLogs();

        StringBuilder sb = new StringBuilder();

        int i = 0;
        for (i = 0; i < errList.size(); i++) {
            FTLUtil.log_d(CLASS_NAME, "getCPLogs", errList.get(i));
            sb.append(errList.get(i) + "\n");
        }
        for (i = 0; i < sdCpLogList.size(); i++) {
            FTLUtil.log_d(CLASS_NAME, "getCPLogs", sdCpLogList.get(i));
            sb.append(sdCpLogList.get(i) + "\n");
        }

        if (errList.size() == 0 && sdCpLogList.size() == 0) {
            return null;
        } else {
            return sb.toString();
        }
    }

    /**
     * Sorting with ModuleCommon.sortFiles decides which file of a name group is seen last. For
     * names with more than two "_" parts, only the last file per first-three-parts prefix is kept.
     */
    public ArrayList<String> getErrLogs() {
        String err = "/data/log/err";
        File errDir = new File(err);
        ArrayList<String> errLogList = new ArrayList<String>();
        if (errDir.exists()) {
            FTLUtil.log_d(CLASS_NAME, "getErrLogs", "dir exist");
            File[] errFiles = errDir.listFiles();
            ModuleCommon.instance(this).sortFiles(errFiles);
            for (int i = 0; i < errFiles.length; i++) {

                // Files not matching the CP log list are only logged, never listed.
                if (checkCPLogList(errFiles[i].getName())) {
                    String[] nameParts = errFiles[i].getName().split("_");
                    if (errFiles[i].isDirectory()) {
                        // A matching directory adds every file inside it, at any depth, without
                        // the prefix rule.
                        addCPLogsInDir(errFiles[i], errLogList);
                    } else {

                        if (nameParts.length > 2) {
                            // keep only the latest file sharing the first three name parts
                            String namePrefix = nameParts[0] + "_" + nameParts[1] + "_"
                                    + nameParts[2];
                            boolean replaced = false;
                            for (int j = 0;; j++) {
                                if (j >= errLogList.size()) {
                                    break;
                                }
                                // The prefix is searched in the whole stored entry, path included.
                                // For example, "a_b_c_1" then "a_b_c_2" leaves only the second,
                                // moved to the end of the list.
                                if (errLogList.get(j).contains(namePrefix)) {
                                    errLogList.remove(j);
                                    errLogList.add(errFiles[i].getAbsolutePath() + ","
                                            + errFiles[i].length() + "bytes");
                                    replaced = true;
                                    break;
                                }
                            }
                            if (replaced == false) {
                                errLogList.add(errFiles[i].getAbsolutePath() + ","
                                        + errFiles[i].length() + "bytes");
                            }

                        } else {
                            // Names with three or fewer parts are added as they are, so repeats of
                            // them are all kept.
                            if (nameParts.length > 0) {
                                errLogList.add(errFiles[i].getAbsolutePath() + ","
                                        + errFiles[i].length() + "bytes");
                            }
                        }
                    }

                } else {
                    FTLUtil.log_d(CLASS_NAME, "getErrLogs", "not in the CP Log List : "
                            + errFiles[i].getName());
                }
            }
        } else {
            FTLUtil.log_d(CLASS_NAME, "getErrLogs", "cp log path does not exist");
        }
        return errLogList;
    }

    /**
     * Same filter as getErrLogs, but on /sdcard/log/cp and without the prefix rule or sorting.
     */
    private ArrayList<String> getSdCpLogs() {
        FTLUtil.log_d(CLASS_NAME, "getSdCpLogs", "");
        String sdmLog = "";
        String cpLogPath = "/sdcard/log/cp";
        File cpFile = new File(cpLogPath);
        ArrayList<String> cpLogList = new ArrayList<String>();
        if (cpFile.exists()) {
            FTLUtil.log_d(CLASS_NAME, "getSdCpLogs", "dir exist");

            File[] logFile = cpFile.listFiles();
            for (int i = 0; i < logFile.length; i++) {
                if (checkCPLogList(logFile[i].getName())) {
                    if (logFile[i].isDirectory()) {
                        addCPLogsInDir(logFile[i], cpLogList);
                    } else {
                        // Of files whose name contains "sdm", each one replaces the last, so only
                        // the last in listing order is kept.
                        if (logFile[i].getName().contains("sdm")) {
                            sdmLog = logFile[i].getAbsolutePath() + "," + logFile[i].length()
                                    + "bytes";
                        } else {
                            FTLUtil.log_d(CLASS_NAME, "getSdCpLogs",
                                    "add " + logFile[i].getAbsolutePath());
                            cpLogList.add(logFile[i].getAbsolutePath() + "," + logFile[i].length()
                                    + "bytes");
                        }
                    }

                } else {
                    FTLUtil.log_d(CLASS_NAME, "getSdCpLogs", "not in the CP Log List : "
                            + logFile[i].getName());
                }
            }
            // only the last sdm log is listed, after all other entries
            if (!sdmLog.isEmpty()) {
                cpLogList.add(sdmLog);
            }
        } else {
            FTLUtil.log_d(CLASS_NAME, "getSdCpLogs", "cp log path does not exist");
        }

        return cpLogList;
    }

    /**
     * Walks the folder tree depth first and adds every file as "absolutePath,Nbytes", without
     * checking the CP log list below the top folder.
     */
    public void addCPLogsInDir(File dirFile, ArrayList<String> cpLogList) {
        FTLUtil.log_d(CLASS_NAME, "addCPLogsInDir", "dir path : " + dirFile.getName());
        File[] logFile = dirFile.listFiles();
        for (int i = 0; i < logFile.length; i++) {
            if (logFile[i].isDirectory()) {
                addCPLogsInDir(logFile[i], cpLogList);
            } else {
                cpLogList
                        .add(logFile[i].getAbsolutePath() + "," + logFile[i].length() + "bytes");
            }
        }
    }

    /**
     * Lists the files of the dump folder /sdcard/log/Flog_<model>_<lowercased unique
     * number>/<logPath>, one line each. For example, files x (10 bytes) and y (5 bytes) give
     * "D/x,10bytes\nD/y,5bytes\n". A folder with no files gives an empty string.
     */
    private String getFlogPaths(String logPath) {

        ModuleCommon mc = ModuleCommon.instance(this);

        String flogPath = "/sdcard/log/Flog_" + Support.Properties.get("ro.product.model") + "_"
                + mc.readUniqueNumber().toLowerCase() + "/" + logPath;

        File dir = new File(flogPath);

        String path = "";
        File[] files = dir.listFiles();
        // A dump folder that is not there lists no files.
        for (int i = 0; files != null && i < files.length; i++) {
            String p = path + flogPath + "/" + files[i].getName();
            path = p + "," + files[i].length() + "bytes" + "\n";
        }

        return path;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system restarts the service after killing it and the receiver is
        // registered again in onCreate.
        return Service.START_STICKY;
    }

    // the last SSFH line holds colon-separated fields; field 2 is the spec
    private String getSpec() {
        // The whole file is read again on each call, once here and once in getValue. For example,
        // a last line "a:b:S:V" gives "S" here and "V" there.
        String s = Support.Kernel.readNsyncContinuous("/efs/FactoryApp/SSFH", false);
        String[] line = s.split("\n");
        String[] words = line[line.length - 1].split(":");

        FTLUtil.log_d(CLASS_NAME, "getSpec", words[2]);

        return words[2];
    }

    // the last SSFH line holds colon-separated fields; field 3 is the measured value
    private String getValue() {
        String s = Support.Kernel.readNsyncContinuous("/efs/FactoryApp/SSFH", false);
        String[] line = s.split("\n");
        String[] words = line[line.length - 1].split(":");

        FTLUtil.log_d(CLASS_NAME, "getValue", words[3]);

        return words[3];
    }

    /**
     * Request fields saved by the receiver: data is the dump folder name, rdmKey comes from
     * ModuleCommon and FLS is the fail item text.
     */
    private class LogListInfo {
        String data;

        String rdmKey;

        String FLS;
    }

    /**
     * Handles FSYNC for bound clients. It sends an FSYNC message of kind '3', waits for one reply
     * and only logs the result. The reply to replyTo carries no data, so the client learns only
     * that the round trip finished.
     */
    private class MessageHandler extends Handler {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REQUEST_FSYNC_TO_FTLCLIENT:
                FlogConnection.Write(FtlMessage.getSendMsg('3', "FSYNC", "FSYNC"));
                String[] receive = receive();

                String fsync = receive[DATA];

                FTLUtil.log_d(CLASS_NAME, "MessageHandler", "Fsync result : " + fsync);
                try {
                    msg.replyTo.send(Message.obtain(null, RESPONSE_FSYNC_FROM_FTLCLIENT));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;
            default:
                // Unknown codes go to the default Handler behaviour.
                super.handleMessage(msg);
            }
        }
    }

}
