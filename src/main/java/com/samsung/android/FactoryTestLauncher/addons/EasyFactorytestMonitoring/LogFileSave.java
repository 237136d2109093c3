/*
 * Appends monitored log lines to a numbered file under the external-storage log/EFM folder,
 * choosing the file name once. The first logSave call runs fileCreate, which scans existing files
 * with "EFM" in their names, takes the highest index found, adds one, and adds a timestamp, as in
 * /EFM_04_0312094501.log. Each logSave then opens that file, seeks to its end, appends the line
 * with a newline and closes it again. All state is static, so every caller in the process shares
 * one current file.
 */
package com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring;

import android.os.Environment;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileSave {

    private static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String presentFileName;
    private static int index = 1;
    /**
     * Set at the start of fileCreate, so a name is chosen only once per process even if creating
     * the folder fails.
     */
    private static boolean createResult;
    private static String CLASS_NAME = "LogFileSave";

    public static void logSave(String inputLog) {
        if (!createResult) {
            fileCreate();
        }

        try {
            if(presentFileName!= null){
                // presentFileName begins with "/", so the path becomes
                // <storage>/log/EFM/EFM_04_....log.
                RandomAccessFile logFile = new RandomAccessFile(baseDir + "/log/EFM" + presentFileName, "rw");
                // Moving to the current length makes each write append instead of overwriting
                // earlier lines.
                logFile.seek(logFile.length());
                inputLog = inputLog + "\n";
                logFile.write(inputLog.getBytes());
                logFile.close();
            }else{
                FTLUtil.log_i(CLASS_NAME, "logSave", "presentFileName is null");
            }
        } catch(FileNotFoundException e) {
            FTLUtil.log_i(CLASS_NAME, "logSave", "file notFound : " + e);
        } catch(IOException e) {
            FTLUtil.log_i(CLASS_NAME, "logSave", "file write : " + e);
        }
    }

    public static void fileCreate() {
        createResult = true;
        long timeStamp = System.currentTimeMillis();
        // hh is the 12-hour clock with no AM/PM marker, so 09:45 and 21:45 give the same digits.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("_MMddhhmmss");

        File logFolderDir = new File(baseDir + "/log/EFM");

        // With no folder yet, nothing is scanned and index keeps its value, 1 on a first run,
        // giving /EFM_01_....
        if(!logFolderDir.isDirectory()) {
            logFolderDir.mkdirs();
            if(!logFolderDir.isDirectory()) FTLUtil.log_i(CLASS_NAME, "fileCreate", "logFolderDir mkdirs Failed");
            if(presentFileName==null) {
                presentFileName = "/EFM_0" + index + timeStampFormat.format(new Date(timeStamp)) + ".log";
            }
            FTLUtil.log_i(CLASS_NAME, "fileCreate", "presentFileName : " + presentFileName);
        }
        else {
            String fileList[] = logFolderDir.list();
            // For an empty folder, index is left unchanged and only the name below is built.
            if(null != fileList && fileList.length > 0) {
                FTLUtil.log_i(CLASS_NAME, "fileCreate", "fileList.length : " + fileList.length);
                int fileIndexMax = 0;
                int rightOperand = 100;
                int slice = 6;
                for(int fileIndexNum = 0; fileIndexNum < fileList.length; fileIndexNum++) {
                    FTLUtil.log_i(CLASS_NAME, "fileCreate", "fileList.fileName : " + fileList[fileIndexNum]);
                    if(fileList[fileIndexNum].contains("EFM")) {
                        // the index part of the file name gets one digit longer at each power of ten
                        if(index == rightOperand) {
                            rightOperand *= 10;
                            slice += 1;
                        }
                        String findFileName = fileList[fileIndexNum];
                        // For "EFM_07_0312094501.log" and slice 6, this takes characters 4 to 5,
                        // "07", which parses to 7.
                        String fileIndex = findFileName.substring(4, slice);
                        FTLUtil.log_i(CLASS_NAME, "fileCreate", "findFileName(index) : " + fileIndex);
                        if(fileIndexMax < Integer.parseInt(fileIndex)) fileIndexMax = Integer.parseInt(fileIndex);
                    }
                }
                // One past the highest index found: files 01 and 03 give 4.
                index = ++fileIndexMax;
                FTLUtil.log_i(CLASS_NAME, "fileCreate", "[for end]fileIndexMax / index : " + fileIndexMax + " / " + index);
            }
            // Pads to two digits only below 10: index 4 gives /EFM_04_..., while 12 gives
            // /EFM_12_....
            if(index < 10) {
                presentFileName = "/EFM_0" + index + timeStampFormat.format(new Date(timeStamp)) + ".log";
            }else {
                presentFileName = "/EFM_" + index + timeStampFormat.format(new Date(timeStamp)) + ".log";
            }
            FTLUtil.log_i(CLASS_NAME, "fileCreate", "presentFileName : " + presentFileName);
        }

    }
}
