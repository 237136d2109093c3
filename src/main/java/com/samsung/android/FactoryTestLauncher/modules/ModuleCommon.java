package com.samsung.android.FactoryTestLauncher.modules;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.FactoryContentResolver;
import com.samsung.android.FactoryTestLauncher.support.Support;
import com.samsung.android.view.SemWindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class ModuleCommon {
    private static final String CLASS_NAME = "ModuleCommon";
    public static final int FRONT_CAM = 1;
    private static ModuleCommon mInstance = null;
    private static boolean mIsOpenedCamera[] = {false, false};
    public static final int REAR_CAM = 0;
    private ActivityManager mActivityManager;
    private Context mContext;
    private HashMap<Integer, String> mHmRamManufacturer;
    private String mStrNFCVer;
    private TouchScreenPanel mTSP;
    private WindowManager mWindowManager;
    private String DEFAULT_STRING = "Unknown";
    private String NA_STRING = "NA";
    private String N_STRING = "N";

    public ActivityManager getActivityManager() {
        return this.mActivityManager;
    }

    public WindowManager getWindowManager() {
        return this.mWindowManager;
    }

    private ModuleCommon(Context context) {
        this.mTSP = null;
        this.mContext = null;
        this.mHmRamManufacturer = new HashMap();
        this.mStrNFCVer = null;
        this.mActivityManager = null;
        this.mWindowManager = null;
        this.mTSP = new TouchScreenPanel();
        FTLUtil.log_i(CLASS_NAME, "ModuleCommon", "Create ModuleCommon");
        this.mContext = context;
        // The manufacturer map must be filled before getRamInfo can resolve ids.
        setRamManufacturer();
        // Stays "NA" until setNFCVer supplies a value.
        this.mStrNFCVer = this.NA_STRING;
        this.mActivityManager = (ActivityManager) this.mContext.getSystemService("activity");
        this.mWindowManager = (WindowManager) this.mContext.getSystemService("window");
    }

    /**
     * Returns null until instance(Context) has run once; only a log line marks that case.
     */
    public static synchronized ModuleCommon instance() {
        synchronized (ModuleCommon.class) {
            if (mInstance == null) {
                FTLUtil.log_i(CLASS_NAME, "instance", "not initialize yet");
            }
        }
        return mInstance;
    }

    public static synchronized ModuleCommon instance(Context context) {
        ModuleCommon moduleCommon;
        synchronized (ModuleCommon.class) {
            // The context is used only on the first call and kept for the object's lifetime. Later
            // callers' contexts are ignored.
            if (mInstance == null) {
                mInstance = new ModuleCommon(context);
            }
            moduleCommon = mInstance;
        }
        return moduleCommon;
    }

    private void setRamManufacturer() {
        this.mHmRamManufacturer.put(Integer.valueOf(1), "Samsung");
        this.mHmRamManufacturer.put(Integer.valueOf(5), "Nanya");
        this.mHmRamManufacturer.put(Integer.valueOf(6), "SK Hynix");
        this.mHmRamManufacturer.put(Integer.valueOf(8), "Winbond");
        this.mHmRamManufacturer.put(Integer.valueOf(9), "ESMT");
        this.mHmRamManufacturer.put(Integer.valueOf(255), "Micron");
    }

    public DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public String getPDAVer() {
        String str = Support.Properties.get("ro.build.PDA", false);
        if (str == null) {
            str = "";
        }
        FTLUtil.log_d(CLASS_NAME, "getPDAVer", str);
        return str;
    }

    public String getPhoneVersion() {
        String str = Support.Properties.get("ril.sw_ver");
        if (str == null) {
            str = "";
        }
        FTLUtil.log_d(CLASS_NAME, "getPhoneVersion", "CP Ver " + str);
        return str;
    }

    public String getSMSN() {
        // The efs file is preferred and the system property is the fallback; "Unknown" is returned
        // when both are empty or missing.
        String read = Support.Kernel.read("/efs/FactoryApp/HwPartProtoTypeSerialNo", true);
        if (read == null || read.equals("")) {
            read = Support.Properties.get("persist.sys.factory.ptype_sn");
        }
        return (read == null || read.equals("")) ? this.DEFAULT_STRING : read;
    }

    public boolean isDeviceCType() {
        boolean equalsIgnoreCase = "usb".equalsIgnoreCase(Support.Properties.get("ro.boot.sec_atd.tty"));
        boolean z = Support.Kernel.isExistFile("/sys/class/sec/ccic/rid") || Support.Kernel.isExistFile("/sys/class/sec/ccic/lpm_mode");
        FTLUtil.log_d(CLASS_NAME, "isDeviceCType", "type c : " + z);
        FTLUtil.log_d(CLASS_NAME, "isDeviceCType", "usb factory : " + equalsIgnoreCase);
        // Either a USB factory tty or the presence of a CCIC node is enough.
        if (equalsIgnoreCase || z) {
            return true;
        }
        return false;
    }

    public String getHWVersion() {
        String str;
        if (ModuleCommunication.instance().isWifiorLDUModel()) {
            FTLUtil.log_d(CLASS_NAME, "getHWVersion", "wifi model");
            str = Support.Kernel.read("/efs/FactoryApp/hw_ver");
        } else {
            FTLUtil.log_d(CLASS_NAME, "getHWVersion", "cp");
            str = Support.Properties.get("ril.hw_ver");
        }
        // Appended as " / type" when present. "Unknown" is returned only when the combined text is
        // null or empty.
        String fpcbType = getFpcbType();
        if (fpcbType != null) {
            FTLUtil.log_i(CLASS_NAME, "getHWVersion", "fPcbType = " + fpcbType);
            str = str + " / " + fpcbType;
        }
        String str2 = (str == null || "".equals(str)) ? "Unknown" : str;
        FTLUtil.log_i(CLASS_NAME, "getHWVersion", str2);
        return str2;
    }

    public String getFpcbType() {
        String read = Support.Kernel.read("/proc/subfpcb_type", false);
        FTLUtil.log_i(CLASS_NAME, "getFpcbType", "fPcbType = " + read);
        return read;
    }

    public String getModelName() {
        int simSlotCount = ModuleCommunication.instance().getSimSlotCount();
        FTLUtil.log_i(CLASS_NAME, "getModelName", "simSlotCount = " + simSlotCount);
        String str = Support.Properties.get("ro.product.model");
        if (!ModuleCommunication.instance().isWifiorLDUModel()) {
            String str2 = "";
            // The DS/SS suffix is added only on non-Wi-Fi/LDU models with a slot count of 2 or 1,
            // as "<model> [DS]". Any other count leaves the model unchanged.
            if (2 == simSlotCount) {
                str2 = str2 + "DS";
            } else if (1 == simSlotCount) {
                str2 = str2 + "SS";
            }
            if (!"".equals(str2)) {
                str = str + " [" + str2 + "]";
            }
        }
        FTLUtil.log_i(CLASS_NAME, "getModelName", "Model = " + str);
        return str;
    }

    public String getRFCalDate() {
        String str;
        if (ModuleCommunication.instance().isWifiorLDUModel()) {
            FTLUtil.log_d(CLASS_NAME, "getRFCalDate", "wifi model");
            str = Support.Kernel.read("/efs/FactoryApp/cal_date");
        } else {
            FTLUtil.log_d(CLASS_NAME, "getRFCalDate", "cp");
            str = Support.Properties.get("ril.rfcal_date");
        }
        return (str == null || "".equals(str)) ? this.DEFAULT_STRING : str;
    }

    /**
     * Probes storage nodes in a fixed order (UFS host, UFS "un", eMMC unique number, eMMC cid) and
     * uses the first that exists. getUFSVendor relies on the first two characters of this result.
     */
    public String readUniqueNumber() {
        String read;
        FTLUtil.log_d(CLASS_NAME, "readUniqueNumber");
        if (Support.Kernel.isExistFile("/sys/class/scsi_host/host0/unique_number")) {
            read = Support.Kernel.read("/sys/class/scsi_host/host0/unique_number");
        } else if (Support.Kernel.isExistFile("/sys/class/sec/ufs/un")) {
            read = Support.Kernel.read("/sys/class/sec/ufs/un");
        } else if (Support.Kernel.isExistFile("/sys/block/mmcblk0/device/unique_number")) {
            read = Support.Kernel.read("/sys/block/mmcblk0/device/unique_number");
        } else if (Support.Kernel.isExistFile("/sys/block/mmcblk0/device/cid")) {
            String read2 = Support.Kernel.read("/sys/block/mmcblk0/device/cid");
            String read3 = Support.Kernel.read("/sys/block/mmcblk0/device/name");
            // The two characters after the leading "c" come from the device name, at an offset
            // chosen by the first two hex digits of the cid; an unmatched prefix adds nothing. The
            // cid must hold at least 30 characters.
            read = ("" + "c") + ((read2.substring(0, 2).equalsIgnoreCase("15") ? read3.substring(0, 2) : (read2.substring(0, 2).equalsIgnoreCase("02") || read2.substring(0, 2).equalsIgnoreCase("45")) ? read3.substring(3, 5) : (read2.substring(0, 2).equalsIgnoreCase("11") || read2.substring(0, 2).equalsIgnoreCase("90")) ? read3.substring(1, 3) : read2.substring(0, 2).equalsIgnoreCase("FE") ? read3.substring(4, 6) : ""));
            // Appends cid characters 18 to 29 in one run, so a matched prefix gives 1 + 2 + 12 =
            // 15 characters before upper-casing.
            read = ((read + read2.substring(18, 20)) + read2.substring(20, 28)) + read2.substring(28, 30);
        } else {
            read = this.DEFAULT_STRING;
        }
        // Upper-casing also turns the "Unknown" fallback into "UNKNOWN". Only a null read from one
        // of the sysfs nodes becomes "NA".
        if (read != null) {
            read = read.toUpperCase();
        } else {
            read = this.NA_STRING;
        }
        FTLUtil.log_d(CLASS_NAME, "readUniqueNumber", "" + read);
        return read;
    }

    public String getMemorySize() {
        // UFS is assumed when either UFS node exists, the same test used by getRomInfo and
        // readUniqueNumber.
        boolean isExistFile = Support.Kernel.isExistFile("/sys/class/scsi_host/host0/unique_number");
        if (isExistFile || Support.Kernel.isExistFile("/sys/class/sec/ufs/un")) {
            isExistFile = true;
        }
        String read = Support.Kernel.read(isExistFile ? FactoryContentResolver.Kernel.getFilePath("UFS_DEVICE_SIZE") : "/sys/block/mmcblk0/size");
        String str = "Error";
        try {
            // The raw number is bucketed by the upper bounds below. For example 30000000 falls in
            // the third band and gives "16GB". Text that does not parse, including values above
            // Integer.MAX_VALUE, leaves "Error".
            int parseInt = Integer.parseInt(read);
            if (parseInt < 10000000) {
                str = "4GB";
            } else if (parseInt <= 20000000) {
                str = "8GB";
            } else if (parseInt <= 40000000) {
                str = "16GB";
            } else if (parseInt <= 70000000) {
                str = "32GB";
            } else if (parseInt <= 200000000) {
                str = "64GB";
            } else if (parseInt <= 400000000) {
                str = "128GB";
            } else if (parseInt <= 800000000) {
                str = "256GB";
            } else if (parseInt <= 1600000000) {
                str = "512GB";
            } else {
                str = "1TB";
            }
        } catch (NumberFormatException e) {
        }
        FTLUtil.log_d(CLASS_NAME, "getMemorySize", "memorySize : " + str);
        return str;
    }

    public String[] getRomInfo() {
        boolean z = Support.Kernel.isExistFile("/sys/class/scsi_host/host0/unique_number") || Support.Kernel.isExistFile("/sys/class/sec/ufs/un");
        String[] strArr = new String[3];
        if (z) {
            FTLUtil.log_d(CLASS_NAME, "getRomInfo", "UFS");
            strArr[0] = "UFS";
            strArr[1] = getUFSVendor();
            strArr[2] = Support.Kernel.read(FactoryContentResolver.Kernel.getFilePath("UFS_FW_VERSION"), true);
        } else {
            // fwdate is preferred and fwrev is the fallback. Only the last 4 characters are kept,
            // so "abcdef12" gives "ef12".
            String read = Support.Kernel.read("/sys/block/mmcblk0/device/fwdate", true);
            if (read == null) {
                read = Support.Kernel.read("/sys/block/mmcblk0/device/fwrev", true);
            }
            FTLUtil.log_d(CLASS_NAME, "getRomInfo", "EMMC");
            if (read != null && read.length() > 4) {
                read = read.substring(read.length() - 4, read.length());
            }
            strArr[0] = "EMMC";
            strArr[1] = getEMMCVendor();
            strArr[2] = read;
        }
        FTLUtil.log_d(CLASS_NAME, "getRomInfo", strArr[0] + " " + strArr[1]);
        return strArr;
    }

    public String[] getRamInfo() {
        FTLUtil.log_d(CLASS_NAME, "getRamInfo");
        String str = Support.Properties.get("ro.boot.dram_info");
        // Empty, missing or "Unknown" values give a one-element array, not the usual four.
        if (str == null || "".equals(str) || "Unknown".equalsIgnoreCase(str)) {
            FTLUtil.log_d(CLASS_NAME, "getRamInfo", "abnormal value in this property");
            return new String[]{"Unknown"};
        }
        // The property is comma separated and needs at least four fields. The first field is
        // parsed as hex and looked up in the manufacturer map, so "ff" gives 255 and "Micron". An
        // id not in the map yields a null first element.
        String[] split = str.split(",");
        return new String[]{this.mHmRamManufacturer.get(Integer.valueOf(Integer.parseInt(split[0], 16))), split[1], split[2], split[3]};
    }

    public String getAPLotID() {
        FTLUtil.log_d(CLASS_NAME, "getAPLotID");
        String read = Support.Kernel.read("/sys/devices/system/chip-id/lot_id");
        if (read == null || "".equals(read)) {
            return this.NA_STRING;
        }
        return read;
    }

    public String getAPUniqueID() {
        FTLUtil.log_d(CLASS_NAME, "getAPUniqueID");
        String read = Support.Kernel.read("/sys/devices/system/chip-id/unique_id");
        if (read == null || "".equals(read)) {
            return this.NA_STRING;
        }
        return read;
    }

    public String[] getRearCameraFirmwareVersion() {
        String[] strArr = {"", ""};
        String read = Support.Kernel.read("/sys/class/camera/rear/rear_camfw");
        if (read == null) {
            strArr[0] = this.NA_STRING;
            strArr[1] = this.NA_STRING;
        } else if ("".equals(read)) {
            strArr[0] = this.NA_STRING;
            strArr[1] = this.NA_STRING;
        } else {
            try {
                // A space takes precedence over an underscore as the separator. The returned array
                // has as many elements as the split gives, for example "A_B" gives ["A", "B"], and
                // "A_" gives ["A", ""].
                // With no separator the second element is "N".
                if (read.contains(" ")) {
                    strArr = read.split(" ");
                } else if (read.contains("_")) {
                    strArr = read.split("_", -1);
                } else {
                    strArr[0] = read;
                    strArr[1] = this.N_STRING;
                }
            } catch (Exception e) {
                FTLUtil.log_d(CLASS_NAME, "getRearCameraFirmwareVersion", "Failed to read rearCamera's F/W");
            }
        }
        FTLUtil.log_d(CLASS_NAME, "getRearCameraFirmwareVersion", strArr[0] + ", " + strArr[1]);
        return strArr;
    }

    public String[] getFrontCameraFirmwareVersion() {
        String[] strArr = {"", ""};
        String read = Support.Kernel.read("/sys/class/camera/front/front_camfw");
        if (read == null) {
            strArr[0] = this.NA_STRING;
            strArr[1] = this.NA_STRING;
        } else if ("".equals(read)) {
            strArr[0] = this.NA_STRING;
            strArr[1] = this.NA_STRING;
        } else {
            try {
                if (read.contains(" ")) {
                    strArr = read.split(" ");
                } else if (read.contains("_")) {
                    strArr = read.split("_", -1);
                } else {
                    strArr[0] = read;
                    strArr[1] = this.N_STRING;
                }
            } catch (Exception e) {
                FTLUtil.log_d(CLASS_NAME, "getFrontCameraFirmwareVersion", "Failed to read frontCamera's F/W");
            }
        }
        FTLUtil.log_d(CLASS_NAME, "getFrontCameraFirmwareVersion", strArr[0] + ", " + strArr[1]);
        return strArr;
    }

    public String getRefreshRate() {
        String[] split;
        String str;
        String read = Support.Kernel.read("/sys/class/lcd/panel/vrr");
        // Needs at least two space-separated tokens; the first is reported, so "120 60" gives "120
        // hz". A single token gives "NA".
        if (read == null || (split = read.split(" ")) == null || split.length <= 1) {
            str = "NA";
        } else {
            str = split[0] + " hz";
        }
        FTLUtil.log_d(CLASS_NAME, "getRefreshRate", str);
        return str;
    }

    public String[] getOISCameraFirmwareVersion() {
        String[] strArr = {"", ""};
        String read = Support.Kernel.read("/sys/class/camera/ois/oisfw");
        if (read == null) {
            strArr[0] = this.NA_STRING;
            strArr[1] = this.NA_STRING;
        } else if ("".equals(read)) {
            strArr[0] = this.NA_STRING;
            strArr[1] = this.NA_STRING;
        } else {
            try {
                if (read.contains(" ")) {
                    strArr = read.split(" ");
                } else if (read.contains("_")) {
                    strArr = read.split("_", -1);
                } else {
                    strArr[0] = read;
                    strArr[1] = this.N_STRING;
                }
            } catch (Exception e) {
                FTLUtil.log_d(CLASS_NAME, "getOisCameraFirmwareVersion", "Failed to read OisCamera's F/W");
            }
        }
        FTLUtil.log_d(CLASS_NAME, "getOISCameraFirmwareVersion", strArr[0] + " + " + strArr[1]);
        return strArr;
    }

    public String[] getTSPFirmwareVersion() {
        return new String[]{this.mTSP.getTSPFirmwareVersionIC(), this.mTSP.getTSPFirmwareVersionBinary()};
    }

    public String[] getTSKFirmwareVersion() {
        String[] strArr = {"", ""};
        strArr[0] = Support.Kernel.read("/sys/class/sec/sec_touchkey/touchkey_firm_version_panel", false);
        strArr[1] = Support.Kernel.read("/sys/class/sec/sec_touchkey/touchkey_firm_version_phone", false);
        // Only null is replaced with "NA"; an empty read is returned as is.
        if (strArr[0] == null) {
            strArr[0] = this.NA_STRING;
        }
        if (strArr[1] == null) {
            strArr[1] = this.NA_STRING;
        }
        return strArr;
    }

    public boolean isEpenChecksumPass() {
        // Writing "1" starts the checksum. The 700 ms pause gives the result node time to update;
        // an interrupted sleep is logged and the read goes ahead early.
        Support.Kernel.write("/sys/devices/virtual/sec/sec_epen/epen_checksum", "1");
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            FTLUtil.log_e(e);
        }
        boolean z = false;
        try {
            String read = Support.Kernel.read("/sys/devices/virtual/sec/sec_epen/epen_checksum_result");
            FTLUtil.log_d(CLASS_NAME, "isEpenChecksumPass", "result : " + read);
            // Only a case-insensitive "PASS" counts as passing; a null or failed read returns
            // false.
            if (read != null) {
                z = read.equalsIgnoreCase("PASS");
            }
        } catch (Exception e2) {
            FTLUtil.log_e(e2);
        }
        return z;
    }

    public String[] getEWrite() {
        String[] strArr = new String[2];
        // The version is read before the checksum runs. A failed checksum reports "NG_CS" and "N"
        // regardless of the version.
        String read = Support.Kernel.read("/sys/devices/virtual/sec/sec_epen/epen_firm_version");
        if (!isEpenChecksumPass()) {
            strArr[0] = "NG_CS";
            strArr[1] = "N";
        } else {
            try {
                // Expects two tab-separated fields; "0x" becomes "0", so "0x1A" gives "01A". If
                // parsing fails, the elements left unset stay null.
                strArr[0] = read.split("\t")[0];
                strArr[0] = strArr[0].replace("0x", "0");
                strArr[1] = read.split("\t")[1];
                strArr[1] = strArr[1].replace("0x", "0");
            } catch (Exception e) {
                FTLUtil.log_e(e);
            }
        }
        return strArr;
    }

    public String[] getSensorHubFWRead() {
        String[] strArr = new String[2];
        strArr[0] = this.NA_STRING;
        strArr[1] = this.NA_STRING;
        String read = Support.Kernel.read("/sys/class/sensors/ssp_sensor/mcu_rev");
        if (read != null) {
            // A comma split may return any number of elements. Without a comma only the first
            // element is replaced and the second stays "NA".
            if (read.contains(",")) {
                strArr = read.split(",");
            } else {
                strArr[0] = read;
            }
        }
        return strArr;
    }

    public String getLCDVer() {
        String read = Support.Kernel.read("/sys/class/lcd/panel/lcd_type");
        if (read == null) {
            return this.NA_STRING;
        }
        return read;
    }

    public String getWiFiVer() {
        String str = null;
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        // The first line selects the vendor format, and each format gets its own two-letter
        // prefix. The result is "error" for an empty file, "exception" for any failure while
        // reading or slicing, and "File Close error" if closing either reader fails. Every exit
        // closes both readers.
        try {
            fileReader = new FileReader("/data/misc/conn/.wifiver.info");
            bufferedReader = new BufferedReader(fileReader);
            String readLine = bufferedReader.readLine();
            if (readLine != null) {
                if (readLine.contains("HD_ver")) {
                    readLine = bufferedReader.readLine();
                    // For this format the version sits on the second line: it starts 8 characters
                    // after "version" (the word plus one separator) and ends at the next space.
                    int indexOf = readLine.indexOf("version");
                    if (indexOf != -1) {
                        str = "BR" + readLine.substring(indexOf + 7 + 1, readLine.indexOf(" ", indexOf + 7 + 1));
                    }
                } else if (readLine.contains("CNSS")) {
                    int indexOf2 = readLine.indexOf("CNSS");
                    if (indexOf2 != -1) {
                        // Takes everything from 8 characters past the start of "CNSS" to the end
                        // of the line.
                        str = "QC" + readLine.substring(indexOf2 + 8);
                    }
                } else if (readLine.contains("FW:")) {
                    int indexOf3 = readLine.indexOf("FW");
                    if (indexOf3 != -1) {
                        // The version runs from 3 characters after "FW" to 2 characters before
                        // "HW".
                        str = "QC" + readLine.substring((indexOf3 + 2) + 1, readLine.indexOf("HW") - 2);
                    }
                } else if (readLine.contains("received")) {
                    // The version starts just after the '.' of ".p" and ends at the next '-'.
                    int indexOf4 = readLine.indexOf(".p") + 1;
                    if (indexOf4 != 0) {
                        String substring = readLine.substring(indexOf4);
                        str = "MV" + substring.substring(0, substring.indexOf("-"));
                    }
                } else if (readLine.contains("is 0x")) {
                    if (readLine.indexOf("driver version is ") + 18 + 1 != -1) {
                        str = "SP" + readLine.substring(0, readLine.indexOf("] ["));
                    }
                } else if (readLine.contains("rv_ver:")) {
                    int indexOf5 = readLine.indexOf("|") + 1;
                    if (indexOf5 != -1) {
                        String substring2 = readLine.substring(indexOf5);
                        str = "LS" + substring2.substring(0, substring2.indexOf("|"));
                    }
                } else if (readLine.contains("ediatek")) {
                    // Skips the second line; the version is read from the third.
                    bufferedReader.readLine();
                    readLine = bufferedReader.readLine();
                    int indexOf6 = readLine.indexOf("FW");
                    if (indexOf6 != -1) {
                        str = "MT" + readLine.substring(indexOf6 + 8);
                    }
                }
                // no known vendor format matched: report the last line read as is
                if (str == null) {
                    str = readLine;
                }
                String str2 = str;
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        return "File Close error";
                    }
                }
                try {
                    if (fileReader != null) {
                        fileReader.close();
                    }
                    return str2;
                } catch (IOException e2) {
                    return "File Close error";
                }
            }
            String str3 = "error";
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e3) {
                    return "File Close error";
                }
            }
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                return str3;
            } catch (IOException e4) {
                return "File Close error";
            }
        } catch (Exception e5) {
            String str4 = "exception";
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e6) {
                    return "File Close error";
                }
            }
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                return str4;
            } catch (IOException e7) {
                return "File Close error";
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e8) {
                    return "File Close error";
                }
            }
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e9) {
                return "File Close error";
            }
            throw th;
        }
    }

    public String getNFCVer() {
        FTLUtil.log_d(CLASS_NAME, "getNFCVer", this.mStrNFCVer);
        return this.mStrNFCVer;
    }

    public void setNFCVer(String str) {
        FTLUtil.log_d(CLASS_NAME, "setNFCVer", "nfc ver : " + str);
        this.mStrNFCVer = str;
    }

    public String getUFSVendor() {
        String readUniqueNumber = readUniqueNumber();
        // Results of "NA" or shorter fail the length check, and "UNKNOWN" matches no prefix; both
        // give the empty string.
        if (readUniqueNumber != null && readUniqueNumber.length() > 2) {
            if (readUniqueNumber.substring(0, 2).equalsIgnoreCase("CE")) {
                return "Samsung";
            }
            if (readUniqueNumber.substring(0, 2).equalsIgnoreCase("98")) {
                return "Toshiba";
            }
            if (readUniqueNumber.substring(0, 2).equalsIgnoreCase("AD")) {
                return "Hynix";
            }
            if (readUniqueNumber.substring(0, 2).equalsIgnoreCase("2C")) {
                return "Micron";
            }
        }
        return "";
    }

    /**
     * Unlike getUFSVendor, this returns null, not "", when the cid is missing or its prefix is not
     * listed.
     */
    public String getEMMCVendor() {
        String read = Support.Kernel.read("/sys/block/mmcblk0/device/cid", true);
        String str = null;
        if (read == null || read.length() <= 2) {
            FTLUtil.log_d(CLASS_NAME, "getEMMCVendor", "cid not found");
        } else {
            String substring = read.substring(0, 2);
            if ("15".equalsIgnoreCase(substring)) {
                str = "Samsung";
            } else if ("02".equalsIgnoreCase(substring) || "45".equalsIgnoreCase(substring)) {
                str = "Sandisk";
            } else if ("11".equalsIgnoreCase(substring)) {
                str = "Toshiba";
            } else if ("90".equalsIgnoreCase(substring)) {
                str = "Hynix";
            } else {
                FTLUtil.log_d(CLASS_NAME, "getEMMCVendor", "not matching vendor");
            }
            FTLUtil.log_d(CLASS_NAME, "getEMMCVendor", "vendor : " + str);
        }
        return str;
    }

    public String[] getPDICVersion() {
        String[] strArr = {Support.Kernel.read("/sys/class/sec/ccic/cur_version"), Support.Kernel.read("/sys/class/sec/ccic/src_version")};
        if (strArr[0] == null) {
            strArr[0] = this.NA_STRING;
        }
        if (strArr[1] == null) {
            strArr[1] = this.NA_STRING;
        }
        return strArr;
    }

    public String[] getMFC() {
        String[] strArr = {Support.Kernel.read("/sys/class/power_supply/battery/otp_firmware_ver_bin"), null};
        // The second version can only be read between enabling and disabling this control. The
        // one-second wait lets it become readable, and the final write of "0" restores the
        // control.
        Support.Kernel.write("/sys/class/power_supply/battery/charge_uno_control", "1");
        FTLUtil.Sleep.sleep(1000);
        strArr[1] = Support.Kernel.read("/sys/class/power_supply/battery/otp_firmware_ver");
        Support.Kernel.write("/sys/class/power_supply/battery/charge_uno_control", "0");
        if (strArr[0] == null) {
            strArr[0] = this.NA_STRING;
        }
        if (strArr[1] == null) {
            strArr[1] = this.NA_STRING;
        }
        FTLUtil.log_d(CLASS_NAME, "getMFC", "mfc ver : " + strArr[0] + " " + strArr[1]);
        return strArr;
    }

    public String getTrayInterruptCount() {
        FileInputStream fileInputStream = null;
        String str = "";
        try {
            fileInputStream = new FileInputStream("/sys/class/sec/sdcard/cd_cnt");
            // Reads at most 4 bytes, decodes them with the platform default charset and trims the
            // node's newline. A missing node or end of file leaves the empty string.
            byte[] bArr = new byte[4];
            int read = fileInputStream.read(bArr);
            if (read >= 0) {
                str = new String(bArr, 0, read).trim();
            }
        } catch (IOException e) {
            FTLUtil.log_d(CLASS_NAME, "No /sys/class/sec/sdcard/cd_cnt exception=" + e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                }
            }
        }
        return str;
    }

    public String getRdmKey() {
        return Support.Properties.get("persist.sys.factory.fls.rdmkey");
    }

    public String getSerialNo() {
        String read = Support.Kernel.read("/efs/FactoryApp/serial_no", true);
        return (read == null || read.equals("")) ? this.DEFAULT_STRING : read;
    }

    public String getNadVersion() {
        String read = Support.Kernel.read("/sys/class/sec/sec_nad/nad_version", true);
        return (read == null || read.equals("")) ? this.NA_STRING : read;
    }

    public void sortFiles(File[] fileArr) {
        FTLUtil.log_i(CLASS_NAME, "sortFiles", "");
        // Sorts the array in place by file name only, ignoring case. Arrays.sort on objects is
        // stable, so names equal apart from case keep their input order.
        Arrays.sort(fileArr, new Comparator() {
            public int compare(Object obj, Object obj2) {
                return ((File) obj).getName().compareToIgnoreCase(((File) obj2).getName());
            }
        });
    }

    public void SystemKeyEventBlock(int i, boolean z, ComponentName componentName) {
        SemWindowManager instance = SemWindowManager.getInstance();
        // Does nothing when SemWindowManager is unavailable. Failures are logged, not thrown.
        if (instance != null) {
            try {
                instance.requestSystemKeyEvent(i, componentName, z);
            } catch (Exception e) {
                FTLUtil.log_e(CLASS_NAME, "SystemKeyEventBlock", "SystemKeyEventBlock was failed...");
            }
        }
    }

    public boolean isSupportMST() {
        boolean isExistFile = Support.Kernel.isExistFile("/sys/class/mstldo/mst_drv/support");
        boolean z = false;
        if (isExistFile) {
            // Only the exact text "1" counts as supported.
            if ("1".equals(Support.Kernel.read("/sys/class/mstldo/mst_drv/support"))) {
                z = true;
            } else {
                FTLUtil.log_d(CLASS_NAME, "isSupportMST", "MST Is Not Support - sysfs value is zero.");
            }
        } else {
            FTLUtil.log_d(CLASS_NAME, "isSupportMST", "MST Is Not Support - does not exist.");
        }
        return z;
    }

    public boolean isSupportNFC() {
        boolean hasSystemFeature = this.mContext.getPackageManager().hasSystemFeature("android.hardware.nfc");
        FTLUtil.log_d(CLASS_NAME, "isSupportNFC", hasSystemFeature ? "NFC,ESE support." : "NFC Is Not Support - does not exist.");
        return hasSystemFeature;
    }

    public boolean isSupportDTV() {
        return Support.Kernel.isExistFile("/dev/isdbt");
    }

    public String getHwSpecName() {
        boolean eseSupport;
        // Above API 28 the eSE feature name is looked up by reflection on PackageManager. Older
        // releases use a system property instead.
        if (Build.VERSION.SDK_INT > 28) {
            String feature = null;
            try {
                feature = (String) PackageManager.class.getField("FEATURE_NFC_OFF_HOST_CARD_EMULATION_ESE").get(PackageManager.class);
            } catch (NoSuchFieldException e) {
                FTLUtil.log_i(CLASS_NAME, "getHwSpecName", "NoSuchFieldException");
            } catch (IllegalAccessException e2) {
                FTLUtil.log_i(CLASS_NAME, "getHwSpecName", "IllegalAccessException");
            }
            eseSupport = this.mContext.getPackageManager().hasSystemFeature(feature);
        } else {
            eseSupport = "1".equals(Support.Properties.get("sys.ese.support"));
        }
        boolean uiccSupport = "1".equals(Support.Properties.get("nfc.product.support.uicc"));
        String str = "";
        String str2 = str;
        if (isSupportNFC()) {
            // eSE takes precedence over UICC when both are reported.
            if (eseSupport) {
                str2 = str + "NFC_eSE / ";
            } else if (uiccSupport) {
                str2 = str + "NFC_UICC / ";
            } else {
                str2 = str + "NFC / ";
            }
        }
        String str3 = str2;
        if (isSupportMST()) {
            str3 = str2 + "MST / ";
        }
        String str4 = str3;
        if (isSupportDTV()) {
            str4 = str3 + "DTV / ";
        }
        String str5 = str4;
        // Only types 1, 2 and 3 add a tag. For example NFC with eSE plus MST builds "NFC_eSE / MST
        // / " and returns "NFC_eSE / MST".
        switch (ModuleCommunication.instance().getType5G()) {
            case 1:
                str5 = str4 + "5Gsub6 / ";
                break;
            case 2:
                str5 = str4 + "5GmmW / ";
                break;
            case 3:
                str5 = str4 + "5G_ALL / ";
                break;
        }
        // drop the trailing " / " separator
        if (str5.length() > 3) {
            str5 = str5.substring(0, str5.length() - 3);
        }
        // With no feature found the string is empty and is reported as "N/A".
        if ("".equals(str5)) {
            str5 = "N/A";
        }
        FTLUtil.log_i(CLASS_NAME, "getHwSpecName", "hwSpec = " + str5);
        return str5;
    }

    public String getHWIDofSlavePBA() {
        String str = Support.Properties.get("ro.boot.slavepcb", false);
        // Only "Unknown" is mapped to "NA"; any other value, including null, is returned
        // unchanged.
        return "Unknown".equals(str) ? this.NA_STRING : str;
    }
}
