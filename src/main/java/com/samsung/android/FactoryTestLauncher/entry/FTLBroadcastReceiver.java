/*
 * Sorts incoming broadcasts by action string and either handles them here or hands them on. Jig
 * history actions show or hide a running jig history service, screen recording actions drive
 * ScreenRecordServiceManager, and the ABC error action appends a record to a text file. A USB
 * connect re-registers the current log files with the media store, and a fixed list of system and
 * factory actions is passed unchanged to FTLBroadcastObserver. Results that must outlive one
 * broadcast are kept in public static fields, because the receiver instance itself is not reused,
 * and mContext is overwritten at the start of every onReceive.
 */
package com.samsung.android.FactoryTestLauncher.entry;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.provider.MediaStore;

import com.samsung.android.FactoryTestLauncher.addons.JigHistory.FactoryUSB1.JigHistoryServiceForFactoryUSB1;
import com.samsung.android.FactoryTestLauncher.addons.JigHistory.JigHistoryService;
import com.samsung.android.FactoryTestLauncher.addons.ScreenRecord.ScreenRecordServiceManager;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.modules.ModuleDevice;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.MoreInfoDataManager;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FTLBroadcastReceiver extends BroadcastReceiver {

    private static final String CLASS_NAME = "FTLBroadcastReceiver";
    /**
     * Static, so it holds across receiver instances in the same process and starts false. True
     * means the service was last told to hide; start only acts when it is true and stop only when
     * it is false, so a repeated identical broadcast does nothing.
     */
    public static boolean isHideService;
    /**
     * These five fields are filled by handleABCError. strFactoryMode and strFlogIndex are only
     * overwritten when their source is found, so otherwise they keep values from an earlier
     * broadcast.
     */
    public static String strModule;
    public static String strError;
    public static String strFacFail;
    public static String strFactoryMode;
    public static String strFlogIndex;
    /**
     * Set before dispatch because the jig history helpers and the screen recording branch read it
     * instead of the context parameter.
     */
    private Context mContext;

    /**
     * Every action constant below is compared in onReceive; of the response actions, only
     * RESPONSE_SCR_RECORD_TURN_ONOFF is sent from this class.
     */
    public static final String FTLBR_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
    public static final String FTLBR_CLOSE_SYSTEM_DIALOGS = "android.intent.action.CLOSE_SYSTEM_DIALOGS";
    public static final String FTLBR_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String FTLBR_MEDIA_MOUNTED = "android.intent.action.MEDIA_MOUNTED";
    public static final String FTLBR_MEDIA_UNMOUNTED = "android.intent.action.MEDIA_UNMOUNTED";
    public static final String FTLBR_START_MONITORING = "com.samsung.android.aircommandmanager.START_MONITORING";
    public static final String FTLBR_STOP_MONITORING = "com.samsung.android.aircommandmanager.STOP_MONITORING";
    public static final String FTLBR_ABC_ERROR = "com.sec.lab.ABC_ERROR";
    public static final String FTLBR_RECEIVED_FROM_RIL = "com.sec.factory.RECEIVED_FROM_RIL";
    public static final String FTLBR_ACTION_NV_INFORMATION = "com.sec.factory.CMD_NV_INFORMATION";
    public static final String FTLBR_DUMP_START = "com.sec.factory.app.ui.DumpStart";
    public static final String FTLBR_DB_CREATE = "com.android.samsungtest.DB_CREATE";
    public static final String FTLBR_USB_STATE_CHANGED = "android.hardware.usb.action.USB_STATE";
    public static final String FTLBR_VOLUME_STATE_CHANGED = "android.os.storage.action.VOLUME_STATE_CHANGED";
    public static final String FTLBR_GET_NFC_FW_VERSION = "services.nfc.action.GET_FIRMWARE_VERSION";
    public static final String FTLBR_NFC_FW_VERSION_RESPONSE = "services.nfc.action.GET_FIRMWARE_VERSION_RESPONSE";
    public static final String FTLBR_NFC_AUTH_READY = "com.sec.android.nfc.AUTH_READY";
    public static final String FTLBR_SECPHONE_READY = "com.samsung.intent.action.SECPHONE_READY";
    public static final String FTLBR_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    public static final String FTLBR_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
    public static final String FTLBR_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";
    public static final String FTLBR_ACTION_FLIPFOLDER_OPEN = "com.samsung.flipfolder.OPEN";
    public static final String FTLBR_ACTION_PEN_INSERT = "com.samsung.pen.INSERT";
    public static final String FTLBR_REQUEST_SCR_RECORD_TURN_ONOFF = "com.android.samsungtest.REQUEST_SCR_RECORD_TURN_ONOFF";
    public static final String FTLBR_RESPONSE_SCR_RECORD_TURN_ONOFF = "com.android.samsungtest.RESPONSE_SCR_RECORD_TURN_ONOFF";
    public static final String FTLBR_REQUEST_SCR_RECORD_SET_QUALITY = "com.android.samsungtest.REQUEST_SCR_RECORD_SET_QUALITY";
    public static final String FTLBR_RESPONSE_SCR_RECORD_SET_QUALITY = "com.android.samsungtest.RESPONSE_SCR_RECORD_SET_QUALITY";
    public static final String FTLBR_REQUEST_SCR_RECORD_GET_QUALITY = "com.android.samsungtest.REQUEST_SCR_RECORD_GET_QUALITY";
    public static final String FTLBR_RESPONSE_SCR_RECORD_GET_QUALITY = "com.android.samsungtest.RESPONSE_SCR_RECORD_GET_QUALITY";
    public static final String FTLBR_REQUEST_SCR_RECORD_ERASE_ALL = "com.android.samsungtest.REQUEST_SCR_RECORD_ERASE_ALL";
    public static final String FTLBR_RESPONSE_SCR_RECORD_ERASE_ALL = "com.android.samsungtest.RESPONSE_SCR_RECORD_ERASE_ALL";
    public static final String FTLBR_UPDATE_DEVICE_INFO = "com.sec.factory.UPDATE_DEVICE_INFO";

    public FTLBroadcastReceiver() {
        FTLUtil.log_i(CLASS_NAME, "FTLBroadcastReceiver", "");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();
        FTLUtil.log_i(CLASS_NAME, "onReceive", action);
        // Each branch calls action.equals, so an intent must carry an action, and the first
        // matching branch wins.
        if (action.equals(FTLBR_STOP_MONITORING)) {
            stopJigHistoryService(context);
        } else if (action.equals(FTLBR_START_MONITORING)) {
            startJigHistoryService(context);
        } else if (action.equals(FTLBR_ABC_ERROR)) {
            handleABCError(intent);
        } else if (action.equals(FTLBR_USB_STATE_CHANGED)) {
            refreshLoggingFiles(context, intent);
        } else if (action.equals(FTLBR_NFC_AUTH_READY)) {
            requestNFCVer(context);
        } else if (action.equals(FTLBR_REQUEST_SCR_RECORD_SET_QUALITY)) {
            ScreenRecordServiceManager.getInstance(context).setQualityofScrrcd(context, intent);
        } else if (action.equals(FTLBR_REQUEST_SCR_RECORD_GET_QUALITY)) {
            ScreenRecordServiceManager.getInstance(context).responseQualityOfScrrcd(context);
        } else if (action.equals(FTLBR_REQUEST_SCR_RECORD_ERASE_ALL)) {
            ScreenRecordServiceManager.getInstance(context).eraseAllScrRecordFiles(context);
        } else if (action.equals(FTLBR_UPDATE_DEVICE_INFO)) {
            // Collects the data before saving, so the text file is written from freshly gathered
            // values.
            MoreInfoDataManager.getInstance(context).getAllMoreInfoData(true);
            MoreInfoDataManager.getInstance(context).saveAsTextFile();
        } else if (action.equals(FTLBR_REQUEST_SCR_RECORD_TURN_ONOFF)) {
            // res reports whether the requested change actually happened. For example, TURN_ONOFF
            // true while already recording leaves recording untouched and res false, and
            // TURN_ONOFF false while stopped also gives false.
            boolean res = false;
            boolean bTurnOnOff = intent.getBooleanExtra("TURN_ONOFF", false);
            boolean bNeedResponse = intent.getBooleanExtra("NEED_RESPONSE", false);

            if (bTurnOnOff == true) { // turn on
                if (ScreenRecordServiceManager.getInstance(mContext).isRecording()) {
                    res = false;
                    FTLUtil.log_i(CLASS_NAME, "update", "can't start SRS, already started");
                } else {
                    res = true;
                    ScreenRecordServiceManager.getInstance(mContext).startScreenRecording(-1);
                }
            } else { // turn off
                if (ScreenRecordServiceManager.getInstance(mContext).isRecording()) {
                    res = true;
                    ScreenRecordServiceManager.getInstance(mContext).stopScreenRecording();
                } else {
                    res = false;
                    FTLUtil.log_i(CLASS_NAME, "update", "can't stop SRS : already stopped");
                }
            }

            // A reply is sent only when the sender sets NEED_RESPONSE; the outcome travels in the
            // boolean extra "res".
            if (bNeedResponse == true) {
                Intent responseIntent = new Intent(FTLBR_RESPONSE_SCR_RECORD_TURN_ONOFF);
                responseIntent.putExtra("res", res);
                mContext.sendBroadcast(responseIntent);
            }
        } else if (action.equals(FTLBR_DUMP_START)) {
            ScreenRecordServiceManager.getInstance(context).restartScreenRecording();
        } else if (action.equals(FTLBR_BOOT_COMPLETED) || action.equals(FTLBR_BATTERY_CHANGED)
                || action.equals(FTLBR_CLOSE_SYSTEM_DIALOGS) || action.equals(FTLBR_POWER_CONNECTED)
                || action.equals(FTLBR_POWER_DISCONNECTED) || action.equals(FTLBR_MEDIA_MOUNTED)
                || action.equals(FTLBR_MEDIA_UNMOUNTED) || action.equals(FTLBR_VOLUME_STATE_CHANGED)
                || action.equals(FTLBR_GET_NFC_FW_VERSION) || action.equals(FTLBR_NFC_FW_VERSION_RESPONSE)
                || action.equals(FTLBR_RECEIVED_FROM_RIL) || action.equals(FTLBR_ACTION_NV_INFORMATION)
                || action.equals(FTLBR_SECPHONE_READY) || action.equals(FTLBR_SIM_STATE_CHANGED)
                || action.equals(FTLBR_ACTION_PEN_INSERT) || action.equals(FTLBR_ACTION_FLIPFOLDER_OPEN)
                || action.equals(FTLBR_DB_CREATE)) {
            // The whole Intent is the observer argument, so observers tell the actions apart
            // themselves; an action matched by no branch is ignored.
            FTLBroadcastObserver.getInstance().onReceive(intent);
        }
    }

    /**
     * Hides the jig history service by sending it a start request with visible set to "false". It
     * does nothing unless one of the two service classes is running and the flag says visible. The
     * class is chosen by hardware: if the rid_adc node exists, the USB1 variant; otherwise
     * JigHistoryService on a C-type device. On any other device it only logs and leaves
     * isHideService unchanged, so a later start request also does nothing.
     */
    private void stopJigHistoryService(Context context) {
        FTLUtil.log_i(CLASS_NAME, "stopJigHistoryService", "");
        if (isServiceRunningCheck(context)) {
            if (isHideService == false) {
                if (Support.Kernel.isExistFile("/sys/class/sec/rid_adc/rid_adc")) {
                    FTLUtil.log_i(CLASS_NAME, "stopJigHistoryService", FTLUtil.setMspSeqMessage(0, "stopJigHistoryService", "USB1 stop"));
                    Intent intent = new Intent(context, JigHistoryServiceForFactoryUSB1.class);
                    context.startService(intent.putExtra("visible", "false"));
                    isHideService = true;
                } else if (ModuleCommon.instance(mContext).isDeviceCType()) {
                    FTLUtil.log_i(CLASS_NAME, "stopJigHistoryService", FTLUtil.setMspSeqMessage(0, "stopJigHistoryService", "TypeC stop"));
                    Intent intent = new Intent(context, JigHistoryService.class);
                    context.startService(intent.putExtra("visible", "false"));
                    isHideService = true;
                } else {
                    FTLUtil.log_i(CLASS_NAME, "stopJigHistoryService", FTLUtil.setMspSeqMessage(0, "stopJigHistoryService", "do nothing, typeB"));
                }
            }
        }
    }

    /**
     * Mirror of stopJigHistoryService. It sends visible "true" only when the flag says hidden,
     * picks the target class by the same rid_adc and C-type checks, and resets the flag to false.
     */
    private void startJigHistoryService(Context context) {
        FTLUtil.log_i(CLASS_NAME, "startJigHistoryService", "");
        if (isServiceRunningCheck(context)) {
            if (isHideService == true) {
                if (Support.Kernel.isExistFile("/sys/class/sec/rid_adc/rid_adc")) {
                    FTLUtil.log_i(CLASS_NAME, "startJigHistoryService", FTLUtil.setMspSeqMessage(0, "startJigHistoryService", "USB1 start"));
                    Intent intent = new Intent(context, JigHistoryServiceForFactoryUSB1.class);
                    context.startService(intent.putExtra("visible", "true"));
                    isHideService = false;
                } else if (ModuleCommon.instance(mContext).isDeviceCType()) {
                    FTLUtil.log_i(CLASS_NAME, "startJigHistoryService", FTLUtil.setMspSeqMessage(0, "startJigHistoryService", "TypeC start"));
                    Intent intent = new Intent(context, JigHistoryService.class);
                    context.startService(intent.putExtra("visible", "true"));
                    isHideService = false;
                } else {
                    FTLUtil.log_i(CLASS_NAME, "startJigHistoryService", FTLUtil.setMspSeqMessage(0, "startJigHistoryService", "do nothing, typeB"));
                }
            }
        }
    }

    /**
     * Scans all running services for either jig history class, comparing fully qualified names,
     * and returns on the first match. The result does not say which class is running; the callers
     * choose the target class by their own hardware checks.
     */
    private boolean isServiceRunningCheck(Context context) {
        ActivityManager manager = ModuleCommon.instance(context).getActivityManager();
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.samsung.android.FactoryTestLauncher.addons.JigHistory.JigHistoryService"
                    .equals(service.service.getClassName())) {
                FTLUtil.log_i(CLASS_NAME, "isServiceRunningCheck", "true");
                return true;
            } else if ("com.samsung.android.FactoryTestLauncher.addons.JigHistory.FactoryUSB1.JigHistoryServiceForFactoryUSB1"
                    .equals(service.service.getClassName())) {
                FTLUtil.log_i(CLASS_NAME, "isServiceRunningCheck", "true");
                return true;
            }
        }
        FTLUtil.log_i(CLASS_NAME, "isServiceRunningCheck", "false");
        return false;
    }

    /**
     * Builds one record of the form MODULE_ERROR(PASS|FAIL)_mode_index. For example, MODULE
     * "CAM_REAR", ERROR "OPEN_FAIL", FAC_FAIL "0", an rdmkey starting "ABC_" and a folder entry
     * "FlexLog_3@x" give "CAM-REAR_OPEN-FAIL(PASS)_ABC_gzFlexLog_3".
     */
    private void handleABCError(Intent intent) {
        FTLUtil.log_i(CLASS_NAME, "handleABCError", "ABC_ERROR is occured!");

        String folderName;
        File fullFolderPath;

        // Underscores inside the module and error names become hyphens, so the underscore stays a
        // field separator in the record. MODULE and ERROR must be present, because replaceAll runs
        // before any null check.
        strModule = intent.getStringExtra("MODULE").replaceAll("_", "-");
        strError = intent.getStringExtra("ERROR").replaceAll("_", "-");
        strFacFail = intent.getStringExtra("FAC_FAIL");

        // Convert strFacFail value 0 to PASS, anything else to FAIL
        if (strFacFail != null) {
            // A FAC_FAIL of "0" becomes PASS; any other present value becomes FAIL, and a missing
            // extra stays null, which blocks the write below.
            if (strFacFail.equals("0")) {
                strFacFail = "PASS";
            } else {
                strFacFail = "FAIL";
            }
        }

        // Get Factory mode information
        String strRdmKey = Support.Properties.get("persist.sys.factory.fls.rdmkey");
        if (strRdmKey != null) {
            String[] strLog = strRdmKey.split("_");
            // Only the text before the first underscore of the property is kept as the factory
            // mode.
            strFactoryMode = strLog[0];
        }

        // Get FlexLog index from the current log folder
        folderName = Support.Properties.get("persist.sys.fl.foldername");
        fullFolderPath = new File("/sdcard/log/" + folderName);
        if (fullFolderPath.exists()) {
            File[] files = fullFolderPath.listFiles();
            // There is no break, so if several FlexLog_ entries exist, the one listed last wins,
            // and File.listFiles gives no ordering guarantee.
            for (File file : files) {
                if (file.getName().startsWith("FlexLog_")) {
                    String[] strLog = file.getName().split("@");
                    // The index is the entry name up to the first "@", prefixed with "gz".
                    strFlogIndex = "gz" + strLog[0];
                }
            }
        }

        // All five parts are required, but strFactoryMode and strFlogIndex can still hold values
        // from an earlier broadcast.
        if ((strFactoryMode != null) && (strModule != null) && (strError != null) && (strFacFail != null) && (strFlogIndex != null)) {
             writeABCLog(strModule + "_" + strError + "(" + strFacFail + ")_" + strFactoryMode + "_" + strFlogIndex);
        }
    }

    /**
     * Appends records to /data/ABC_Log.txt separated by ";" with no newline, so a new file starts
     * without a separator. A new file is made writable by the owner only and readable by everyone.
     * If creation fails, the append below is still tried.
     */
    private void writeABCLog(String log) {
        File file = new File("/data/ABC_Log.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
                file.setWritable(true, true);
                file.setReadable(true, false);
            } catch (IOException e) {
                FTLUtil.log_e(CLASS_NAME, "writeABCLog", "ABC_Log file create fail!!!");
            }
        } else {
            log = ";" + log;
        }

        FileWriter fw = null;
        try {
            // Append mode keeps all earlier records in the file.
            fw = new FileWriter(file, true);
            fw.write(log);
        } catch (IOException e) {
            FTLUtil.log_e(CLASS_NAME, "writeABCLog", "IOException: " + e.getMessage());
        } finally {
            // The writer is closed in finally so the file handle is released even when write
            // fails.
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    FTLUtil.log_e(CLASS_NAME, "writeABCLog", "ABC_Log file close fail!!!");
                }
            }
        }
    }

    private void refreshLoggingFiles(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing "connected" extra reads as false and the broadcast is ignored; only a connect
        // triggers the refresh.
        boolean state = extras.getBoolean("connected");
        FTLUtil.log_i(CLASS_NAME, "refreshLoggingFiles", "USB_STATE_CHANGED, state : " + state);

        if (state == true) {
            try {
                // The log files are re-registered before the media scanner is asked to refresh
                // external storage. Any exception from either step is printed and swallowed.
                refreshCurLoggingFile(context);

                String mPath = Environment.getExternalStorageDirectory().getCanonicalPath();
                ModuleDevice.instance(context).refreshMediaScanner(mPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-registers the files of the current FlexLog folder with the media store so they appear
     * with up-to-date entries. The folder name comes from persist.sys.fl.foldername, where the
     * default "none" means nothing to do. handleABCError reads the same property but under
     * /sdcard/log rather than /storage/emulated/0/log.
     */
    private void refreshCurLoggingFile(Context context) {
        // Get Latest FlexLog folder path
        String strFolderName;
        strFolderName = SemSystemProperties.get("persist.sys.fl.foldername", "none");
        if ("none".equals(strFolderName)) return;

        try {
            File folderName = new File("/storage/emulated/0/log/" + strFolderName);
            // File.list returns null when the folder does not exist; the loop then throws, and the
            // catch at the end logs the error.
            String fileList[] = folderName.list();

            for (String curFile : fileList) {
                if (curFile.startsWith("FlexLog_")) {
                    String curFolderPath = folderName.getPath() + "/" + curFile;
                    File curFolderName = new File(curFolderPath);
                    String subFiles[] = curFolderName.list();

                    for (int i = 0; i < subFiles.length; i++) {
                        String filePath = curFolderPath + "/" + subFiles[i];
                        FTLUtil.log_i(CLASS_NAME, "refreshCurLoggingFile", "fullPath: " + filePath);

                        File file = new File(filePath);
                        // Only regular files are handled, so subdirectories of the FlexLog folder
                        // are skipped and nothing recurses.
                        if (file.isFile()) {
                            // Remove the existing media entry for this file
                            context.getContentResolver().delete(
                                    Uri.parse("content://media/external/file"),
                                    MediaStore.Files.FileColumns.DATA + "=?",
                                    new String[]{filePath});

                            // Insert the file again so the media store picks it up
                            ContentValues mValues = new ContentValues();
                            mValues.put(MediaStore.MediaColumns.DATA, filePath);
                            // Any existing row is deleted first, so inserting by path leaves one
                            // fresh row per file.
                            context.getContentResolver().insert(Uri.parse("content://media/external/file"), mValues);
                        }
                    }
                    // Only the first FlexLog_ entry in listing order is processed; any others are
                    // skipped.
                    break;

                }
            }
        } catch (Exception e) {
            FTLUtil.log_e(e);
        }
    }

    /**
     * Broadcasts a firmware version request that carries this package's name. The GET and RESPONSE
     * NFC actions are both in onReceive's forwarded list, so either one, if delivered here,
     * reaches the observers.
     */
    private void requestNFCVer(Context context) {
        FTLUtil.log_i(CLASS_NAME, "requestNFCVer", FTLUtil.setMspSeqMessage(0, "requestNFCVer", ""));
        Intent intent = new Intent(FTLBR_GET_NFC_FW_VERSION);
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

}
