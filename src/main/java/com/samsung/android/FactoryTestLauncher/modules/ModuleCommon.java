/*
 * Gathers device identity, version and hardware-feature strings for a factory test screen by
 * reading kernel nodes, efs files and system properties through the Support helpers. Missing or
 * empty values become fallback strings such as "Unknown", "NA" or "N" instead of being passed on.
 * One shared instance is built by instance(Context), which caches the context, the activity and
 * window managers, a touch panel helper and a RAM vendor table; instance() with no argument only
 * returns that object and gives null before the first instance(Context) call. Several getters also
 * ask ModuleCommunication.instance() whether the model is wifi/LDU, how many SIM slots it has and
 * which 5G type it uses. The e-pen and MFC readers write to nodes and sleep before reading, so
 * they block their caller.
 */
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
    /**
     * Maps the first comma field of ro.boot.dram_info, parsed as hex, to a vendor name. It is
     * filled once by setRamManufacturer in the constructor and only read by getRamInfo.
     */
    private HashMap<Integer, String> mHmRamManufacturer;
    /**
     * Starts as "NA" and changes only through setNFCVer; getNFCVer returns whatever was stored
     * last.
     */
    private String mStrNFCVer;
    private TouchScreenPanel mTSP;
    private WindowManager mWindowManager;
    /**
     * Fallback strings. "Unknown" marks values that could not be read, "NA" marks an absent node
     * or value, and "N" is the second camera field when no separator is found.
     */
    private String DEFAULT_STRING = "Unknown";
    private String NA_STRING = "NA";
    private String N_STRING = "N";

    public ActivityManager getActivityManager() {
        return this.mActivityManager;
    }

    public WindowManager getWindowManager() {
        return this.mWindowManager;
    }

    /**
     * Private, so the only way to create the object is instance(Context). The context must be
     * non-null because getSystemService is called on it. The vendor table is filled here before
     * any getter can use it.
     */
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
        setRamManufacturer();
        this.mStrNFCVer = this.NA_STRING;
        this.mActivityManager = (ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        this.mWindowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Returns the cached instance without creating one. Before instance(Context) has run, it logs
     * and returns null, so callers need that first call to have happened.
     */
    public static synchronized ModuleCommon instance() {
        synchronized (ModuleCommon.class) {
            if (mInstance == null) {
                FTLUtil.log_i(CLASS_NAME, "instance", "not initialize yet");
            }
        }
        return mInstance;
    }

    /**
     * Only the first call creates the object. The context from that call is kept for the life of
     * the process, and contexts passed later are ignored. Both instance methods lock the class
     * monitor, so creation and lookup do not interleave.
     */
    public static synchronized ModuleCommon instance(Context context) {
        ModuleCommon moduleCommon;
        synchronized (ModuleCommon.class) {
            if (mInstance == null) {
                mInstance = new ModuleCommon(context);
            }
            moduleCommon = mInstance;
        }
        return moduleCommon;
    }

    /**
     * Keys are the decimal values of the hex codes found in ro.boot.dram_info. For example a first
     * field of "ff" parses to 255 and "06" parses to 6.
     */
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

    /**
     * A null property becomes an empty string, so callers never receive null here.
     */
    public String getPDAVer() {
        String pdaVer = Support.Properties.get("ro.build.PDA", false);
        if (pdaVer == null) {
            pdaVer = "";
        }
        FTLUtil.log_d(CLASS_NAME, "getPDAVer", pdaVer);
        return pdaVer;
    }

    public String getPhoneVersion() {
        String phoneVersion = Support.Properties.get("ril.sw_ver");
        if (phoneVersion == null) {
            phoneVersion = "";
        }
        FTLUtil.log_d(CLASS_NAME, "getPhoneVersion", "CP Ver " + phoneVersion);
        return phoneVersion;
    }

    /**
     * Tries the efs prototype serial file first and falls back to the persist property when the
     * file is null or empty. If both are missing it returns "Unknown".
     */
    public String getSMSN() {
        String smsn = Support.Kernel.read("/efs/FactoryApp/HwPartProtoTypeSerialNo", true);
        if (smsn == null || smsn.equals("")) {
            smsn = Support.Properties.get("persist.sys.factory.ptype_sn");
        }
        return (smsn == null || smsn.equals("")) ? this.DEFAULT_STRING : smsn;
    }

    /**
     * Returns true when the factory tty property equals "usb" (case-insensitive) or when either
     * ccic node exists. Both checks always run and both results are logged.
     */
    public boolean isDeviceCType() {
        boolean isUsbFactory = "usb".equalsIgnoreCase(Support.Properties.get("ro.boot.sec_atd.tty"));
        boolean isTypeC = Support.Kernel.isExistFile("/sys/class/sec/ccic/rid") || Support.Kernel.isExistFile("/sys/class/sec/ccic/lpm_mode");
        FTLUtil.log_d(CLASS_NAME, "isDeviceCType", "type c : " + isTypeC);
        FTLUtil.log_d(CLASS_NAME, "isDeviceCType", "usb factory : " + isUsbFactory);
        if (isUsbFactory || isTypeC) {
            return true;
        }
        return false;
    }

    /**
     * Reads the efs file on wifi/LDU models and the ril property otherwise. A non-null sub-FPCB
     * type is appended after " / ", so "REV0.1" with type "2" gives "REV0.1 / 2". An empty or null
     * result becomes "Unknown".
     */
    public String getHWVersion() {
        String hwVersion;
        if (ModuleCommunication.instance().isWifiorLDUModel()) {
            FTLUtil.log_d(CLASS_NAME, "getHWVersion", "wifi model");
            hwVersion = Support.Kernel.read("/efs/FactoryApp/hw_ver");
        } else {
            FTLUtil.log_d(CLASS_NAME, "getHWVersion", "cp");
            hwVersion = Support.Properties.get("ril.hw_ver");
        }
        String fpcbType = getFpcbType();
        if (fpcbType != null) {
            FTLUtil.log_i(CLASS_NAME, "getHWVersion", "fPcbType = " + fpcbType);
            hwVersion = hwVersion + " / " + fpcbType;
        }
        String result = (hwVersion == null || "".equals(hwVersion)) ? "Unknown" : hwVersion;
        FTLUtil.log_i(CLASS_NAME, "getHWVersion", result);
        return result;
    }

    /**
     * Returns the raw /proc value, which may be null. getHWVersion treats null as "no FPCB type".
     */
    public String getFpcbType() {
        String fpcbType = Support.Kernel.read("/proc/subfpcb_type", false);
        FTLUtil.log_i(CLASS_NAME, "getFpcbType", "fPcbType = " + fpcbType);
        return fpcbType;
    }

    /**
     * Only non-wifi/LDU models get a SIM tag: two slots add " [DS]" and one slot adds " [SS]". Any
     * other count adds nothing. For example model "ABC" with two slots gives "ABC [DS]".
     */
    public String getModelName() {
        int simSlotCount = ModuleCommunication.instance().getSimSlotCount();
        FTLUtil.log_i(CLASS_NAME, "getModelName", "simSlotCount = " + simSlotCount);
        String modelName = Support.Properties.get("ro.product.model");
        if (!ModuleCommunication.instance().isWifiorLDUModel()) {
            String simSuffix = "";
            if (2 == simSlotCount) {
                simSuffix = simSuffix + "DS";
            } else if (1 == simSlotCount) {
                simSuffix = simSuffix + "SS";
            }
            if (!"".equals(simSuffix)) {
                modelName = modelName + " [" + simSuffix + "]";
            }
        }
        FTLUtil.log_i(CLASS_NAME, "getModelName", "Model = " + modelName);
        return modelName;
    }

    /**
     * The source is chosen the same way as in getHWVersion: the efs file on wifi/LDU models and
     * the ril property otherwise. Null or empty becomes "Unknown".
     */
    public String getRFCalDate() {
        String calDate;
        if (ModuleCommunication.instance().isWifiorLDUModel()) {
            FTLUtil.log_d(CLASS_NAME, "getRFCalDate", "wifi model");
            calDate = Support.Kernel.read("/efs/FactoryApp/cal_date");
        } else {
            FTLUtil.log_d(CLASS_NAME, "getRFCalDate", "cp");
            calDate = Support.Properties.get("ril.rfcal_date");
        }
        return (calDate == null || "".equals(calDate)) ? this.DEFAULT_STRING : calDate;
    }

    /**
     * Probes the storage nodes in a fixed order and uses the first one that exists. When none
     * exists the result is "Unknown", which the upper-casing below turns into "UNKNOWN"; a null
     * read gives "NA". getUFSVendor depends on the first two characters of this result.
     */
    public String readUniqueNumber() {
        String uniqueNumber;
        FTLUtil.log_d(CLASS_NAME, "readUniqueNumber");
        if (Support.Kernel.isExistFile("/sys/class/scsi_host/host0/unique_number")) {
            uniqueNumber = Support.Kernel.read("/sys/class/scsi_host/host0/unique_number");
        } else if (Support.Kernel.isExistFile("/sys/class/sec/ufs/un")) {
            uniqueNumber = Support.Kernel.read("/sys/class/sec/ufs/un");
        } else if (Support.Kernel.isExistFile("/sys/block/mmcblk0/device/unique_number")) {
            uniqueNumber = Support.Kernel.read("/sys/block/mmcblk0/device/unique_number");
        } else if (Support.Kernel.isExistFile("/sys/block/mmcblk0/device/cid")) {
            // The cid must hold at least 30 characters, and the name must be long enough for the
            // slice chosen below; otherwise substring throws.
            String cid = Support.Kernel.read("/sys/block/mmcblk0/device/cid");
            String name = Support.Kernel.read("/sys/block/mmcblk0/device/name");
            // The two name characters depend on the cid's first two characters: "15" takes
            // name[0,2), "02"/"45" take name[3,5), "11"/"90" take name[1,3), and "FE" takes
            // name[4,6). Any other prefix adds nothing, which leaves just "c".
            uniqueNumber = ("" + "c") + ((cid.substring(0, 2).equalsIgnoreCase("15") ? name.substring(0, 2) : (cid.substring(0, 2).equalsIgnoreCase("02") || cid.substring(0, 2).equalsIgnoreCase("45")) ? name.substring(3, 5) : (cid.substring(0, 2).equalsIgnoreCase("11") || cid.substring(0, 2).equalsIgnoreCase("90")) ? name.substring(1, 3) : cid.substring(0, 2).equalsIgnoreCase("FE") ? name.substring(4, 6) : ""));
            // The three slices are contiguous, so this appends cid characters 18 through 29. With
            // an unmatched prefix the final result is "C" followed by those 12 characters in upper
            // case.
            uniqueNumber = ((uniqueNumber + cid.substring(18, 20)) + cid.substring(20, 28)) + cid.substring(28, 30);
        } else {
            uniqueNumber = this.DEFAULT_STRING;
        }
        if (uniqueNumber != null) {
            uniqueNumber = uniqueNumber.toUpperCase();
        } else {
            uniqueNumber = this.NA_STRING;
        }
        FTLUtil.log_d(CLASS_NAME, "readUniqueNumber", "" + uniqueNumber);
        return uniqueNumber;
    }

    /**
     * Chooses the UFS size node when either UFS node exists and the eMMC block size otherwise. The
     * value read is then bucketed into a capacity label.
     */
    public String getMemorySize() {
        boolean isUFS = Support.Kernel.isExistFile("/sys/class/scsi_host/host0/unique_number");
        if (isUFS || Support.Kernel.isExistFile("/sys/class/sec/ufs/un")) {
            isUFS = true;
        }
        String size = Support.Kernel.read(isUFS ? FactoryContentResolver.Kernel.getFilePath("UFS_DEVICE_SIZE") : "/sys/block/mmcblk0/size");
        String memorySize = "Error";
        try {
            // A null, non-numeric or out-of-int-range value throws NumberFormatException, which
            // leaves "Error". For example 122000000 is above 70000000 and at most 200000000, so it
            // gives "64GB".
            int sizeValue = Integer.parseInt(size);
            if (sizeValue < 10000000) {
                memorySize = "4GB";
            } else if (sizeValue <= 20000000) {
                memorySize = "8GB";
            } else if (sizeValue <= 40000000) {
                memorySize = "16GB";
            } else if (sizeValue <= 70000000) {
                memorySize = "32GB";
            } else if (sizeValue <= 200000000) {
                memorySize = "64GB";
            } else if (sizeValue <= 400000000) {
                memorySize = "128GB";
            } else if (sizeValue <= 800000000) {
                memorySize = "256GB";
            } else if (sizeValue <= 1600000000) {
                memorySize = "512GB";
            } else {
                memorySize = "1TB";
            }
        } catch (NumberFormatException e) {
        }
        FTLUtil.log_d(CLASS_NAME, "getMemorySize", "memorySize : " + memorySize);
        return memorySize;
    }

    /**
     * Returns three elements: the storage type, the vendor and the firmware version. UFS is
     * detected the same way as in getMemorySize. On UFS the vendor comes from getUFSVendor, which
     * reads the unique number again.
     */
    public String[] getRomInfo() {
        boolean isUFS = Support.Kernel.isExistFile("/sys/class/scsi_host/host0/unique_number") || Support.Kernel.isExistFile("/sys/class/sec/ufs/un");
        String[] romInfo = new String[3];
        if (isUFS) {
            FTLUtil.log_d(CLASS_NAME, "getRomInfo", "UFS");
            romInfo[0] = "UFS";
            romInfo[1] = getUFSVendor();
            romInfo[2] = Support.Kernel.read(FactoryContentResolver.Kernel.getFilePath("UFS_FW_VERSION"), true);
        } else {
            // Prefers fwdate and uses fwrev only when fwdate reads as null.
            String fwVersion = Support.Kernel.read("/sys/block/mmcblk0/device/fwdate", true);
            if (fwVersion == null) {
                fwVersion = Support.Kernel.read("/sys/block/mmcblk0/device/fwrev", true);
            }
            FTLUtil.log_d(CLASS_NAME, "getRomInfo", "EMMC");
            // Keeps only the last four characters, so "000000000107" becomes "0107". Values of
            // four characters or fewer are kept as they are.
            if (fwVersion != null && fwVersion.length() > 4) {
                fwVersion = fwVersion.substring(fwVersion.length() - 4, fwVersion.length());
            }
            romInfo[0] = "EMMC";
            romInfo[1] = getEMMCVendor();
            romInfo[2] = fwVersion;
        }
        FTLUtil.log_d(CLASS_NAME, "getRomInfo", romInfo[0] + " " + romInfo[1]);
        return romInfo;
    }

    /**
     * A missing, empty or "Unknown" property gives the one-element array {"Unknown"}; otherwise
     * the array has four elements. Callers must therefore check the length before indexing.
     */
    public String[] getRamInfo() {
        FTLUtil.log_d(CLASS_NAME, "getRamInfo");
        String dramInfo = Support.Properties.get("ro.boot.dram_info");
        if (dramInfo == null || "".equals(dramInfo) || "Unknown".equalsIgnoreCase(dramInfo)) {
            FTLUtil.log_d(CLASS_NAME, "getRamInfo", "abnormal value in this property");
            return new String[]{"Unknown"};
        }
        String[] fields = dramInfo.split(",");
        // The first field is parsed as hex and looked up in the vendor table, giving null for a
        // code that is not in the table. A property with fewer than four fields, or a first field
        // that is not hex, throws.
        return new String[]{this.mHmRamManufacturer.get(Integer.valueOf(Integer.parseInt(fields[0], 16))), fields[1], fields[2], fields[3]};
    }

    /**
     * Returns the lot id node as it is, or "NA" when it is null or empty.
     */
    public String getAPLotID() {
        FTLUtil.log_d(CLASS_NAME, "getAPLotID");
        String lotId = Support.Kernel.read("/sys/devices/system/chip-id/lot_id");
        if (lotId == null || "".equals(lotId)) {
            return this.NA_STRING;
        }
        return lotId;
    }

    /**
     * Same rule as getAPLotID, applied to the unique id node.
     */
    public String getAPUniqueID() {
        FTLUtil.log_d(CLASS_NAME, "getAPUniqueID");
        String uniqueId = Support.Kernel.read("/sys/devices/system/chip-id/unique_id");
        if (uniqueId == null || "".equals(uniqueId)) {
            return this.NA_STRING;
        }
        return uniqueId;
    }

    /**
     * Null and empty reads both give {"NA", "NA"}. The split on a space drops trailing empty
     * strings, while the underscore split keeps them because of the -1 limit.
     */
    public String[] getRearCameraFirmwareVersion() {
        String[] version = {"", ""};
        String camFw = Support.Kernel.read("/sys/class/camera/rear/rear_camfw");
        if (camFw == null) {
            version[0] = this.NA_STRING;
            version[1] = this.NA_STRING;
        } else if ("".equals(camFw)) {
            version[0] = this.NA_STRING;
            version[1] = this.NA_STRING;
        } else {
            try {
                // A space takes precedence over an underscore as the separator. The returned array
                // has as many elements as the split gives, for example "A_B" gives ["A", "B"], and
                // "A_" gives ["A", ""].
                // With no separator the second element is "N".
                if (camFw.contains(" ")) {
                    version = camFw.split(" ");
                } else if (camFw.contains("_")) {
                    version = camFw.split("_", -1);
                } else {
                    version[0] = camFw;
                    version[1] = this.N_STRING;
                }
            } catch (Exception e) {
                FTLUtil.log_d(CLASS_NAME, "getRearCameraFirmwareVersion", "Failed to read rearCamera's F/W");
            }
        }
        FTLUtil.log_d(CLASS_NAME, "getRearCameraFirmwareVersion", version[0] + ", " + version[1]);
        return version;
    }

    /**
     * Same parsing as getRearCameraFirmwareVersion, applied to the front camera node.
     */
    public String[] getFrontCameraFirmwareVersion() {
        String[] version = {"", ""};
        String camFw = Support.Kernel.read("/sys/class/camera/front/front_camfw");
        if (camFw == null) {
            version[0] = this.NA_STRING;
            version[1] = this.NA_STRING;
        } else if ("".equals(camFw)) {
            version[0] = this.NA_STRING;
            version[1] = this.NA_STRING;
        } else {
            try {
                if (camFw.contains(" ")) {
                    version = camFw.split(" ");
                } else if (camFw.contains("_")) {
                    version = camFw.split("_", -1);
                } else {
                    version[0] = camFw;
                    version[1] = this.N_STRING;
                }
            } catch (Exception e) {
                FTLUtil.log_d(CLASS_NAME, "getFrontCameraFirmwareVersion", "Failed to read frontCamera's F/W");
            }
        }
        FTLUtil.log_d(CLASS_NAME, "getFrontCameraFirmwareVersion", version[0] + ", " + version[1]);
        return version;
    }

    /**
     * Needs at least two space-separated tokens and reports only the first one. "120 60" gives
     * "120 hz", while "120" alone or a null read gives "NA".
     */
    public String getRefreshRate() {
        String[] rates;
        String refreshRate;
        String vrr = Support.Kernel.read("/sys/class/lcd/panel/vrr");
        if (vrr == null || (rates = vrr.split(" ")) == null || rates.length <= 1) {
            refreshRate = "NA";
        } else {
            refreshRate = rates[0] + " hz";
        }
        FTLUtil.log_d(CLASS_NAME, "getRefreshRate", refreshRate);
        return refreshRate;
    }

    /**
     * Same parsing as the rear and front camera readers, applied to the OIS node.
     */
    public String[] getOISCameraFirmwareVersion() {
        String[] version = {"", ""};
        String camFw = Support.Kernel.read("/sys/class/camera/ois/oisfw");
        if (camFw == null) {
            version[0] = this.NA_STRING;
            version[1] = this.NA_STRING;
        } else if ("".equals(camFw)) {
            version[0] = this.NA_STRING;
            version[1] = this.NA_STRING;
        } else {
            try {
                if (camFw.contains(" ")) {
                    version = camFw.split(" ");
                } else if (camFw.contains("_")) {
                    version = camFw.split("_", -1);
                } else {
                    version[0] = camFw;
                    version[1] = this.N_STRING;
                }
            } catch (Exception e) {
                FTLUtil.log_d(CLASS_NAME, "getOisCameraFirmwareVersion", "Failed to read OisCamera's F/W");
            }
        }
        FTLUtil.log_d(CLASS_NAME, "getOISCameraFirmwareVersion", version[0] + " + " + version[1]);
        return version;
    }

    /**
     * Returns two elements, the IC firmware version first and the binary version second, both
     * taken from the TouchScreenPanel helper.
     */
    public String[] getTSPFirmwareVersion() {
        return new String[]{this.mTSP.getTSPFirmwareVersionIC(), this.mTSP.getTSPFirmwareVersionBinary()};
    }

    /**
     * Returns the panel version and then the phone version. Each element falls back to "NA" on its
     * own.
     */
    public String[] getTSKFirmwareVersion() {
        String[] version = {"", ""};
        version[0] = Support.Kernel.read("/sys/class/sec/sec_touchkey/touchkey_firm_version_panel", false);
        version[1] = Support.Kernel.read("/sys/class/sec/sec_touchkey/touchkey_firm_version_phone", false);
        if (version[0] == null) {
            version[0] = this.NA_STRING;
        }
        if (version[1] == null) {
            version[1] = this.NA_STRING;
        }
        return version;
    }

    /**
     * Writing "1" starts the checksum, and the 700 ms sleep gives the driver time to publish its
     * result before the read. Only a result equal to "PASS" (case-insensitive) counts as a pass;
     * null or any other text is a fail. An interrupt is logged, and the read still goes ahead.
     */
    public boolean isEpenChecksumPass() {
        Support.Kernel.write("/sys/devices/virtual/sec/sec_epen/epen_checksum", "1");
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            FTLUtil.log_e(e);
        }
        boolean isPass = false;
        try {
            String result = Support.Kernel.read("/sys/devices/virtual/sec/sec_epen/epen_checksum_result");
            FTLUtil.log_d(CLASS_NAME, "isEpenChecksumPass", "result : " + result);
            if (result != null) {
                isPass = result.equalsIgnoreCase("PASS");
            }
        } catch (Exception e2) {
            FTLUtil.log_e(e2);
        }
        return isPass;
    }

    /**
     * The firmware version is read before the checksum runs. A failed checksum gives {"NG_CS",
     * "N"}. On a pass the tab-separated pair has each "0x" replaced by "0", so "0x12\t0x34" gives
     * {"012", "034"}. If parsing throws, the elements not yet set stay null.
     */
    public String[] getEWrite() {
        String[] version = new String[2];
        String firmVersion = Support.Kernel.read("/sys/devices/virtual/sec/sec_epen/epen_firm_version");
        if (!isEpenChecksumPass()) {
            version[0] = "NG_CS";
            version[1] = "N";
        } else {
            try {
                version[0] = firmVersion.split("\t")[0];
                version[0] = version[0].replace("0x", "0");
                version[1] = firmVersion.split("\t")[1];
                version[1] = version[1].replace("0x", "0");
            } catch (Exception e) {
                FTLUtil.log_e(e);
            }
        }
        return version;
    }

    /**
     * Defaults to {"NA", "NA"}. A value containing a comma replaces the whole array with the split
     * result, whatever its length, while a value without a comma replaces only the first element.
     */
    public String[] getSensorHubFWRead() {
        String[] version = new String[2];
        version[0] = this.NA_STRING;
        version[1] = this.NA_STRING;
        String mcuRev = Support.Kernel.read("/sys/class/sensors/ssp_sensor/mcu_rev");
        if (mcuRev != null) {
            if (mcuRev.contains(",")) {
                version = mcuRev.split(",");
            } else {
                version[0] = mcuRev;
            }
        }
        return version;
    }

    /**
     * Returns the panel type as read, or "NA" when the node is missing.
     */
    public String getLCDVer() {
        String lcdType = Support.Kernel.read("/sys/class/lcd/panel/lcd_type");
        if (lcdType == null) {
            return this.NA_STRING;
        }
        return lcdType;
    }

    /**
     * Reads the wifi version info file and picks a parse rule from a marker in its first line,
     * adding a two-letter prefix to the result. It returns "error" for an empty file and
     * "exception" when any step throws, such as a missing file, a null follow-up line or an index
     * out of range. It returns "File Close error" when closing a reader fails.
     */
    public String getWiFiVer() {
        String wifiVer = null;
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/data/misc/conn/.wifiver.info");
            bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();
            if (line != null) {
                // The version sits on the second line, between "version " and the next space. For
                // example "fw version 1.2.3 x" gives "BR1.2.3".
                if (line.contains("HD_ver")) {
                    line = bufferedReader.readLine();
                    int index = line.indexOf("version");
                    if (index != -1) {
                        wifiVer = "BR" + line.substring(index + 7 + 1, line.indexOf(" ", index + 7 + 1));
                    }
                } else if (line.contains("CNSS")) {
                    int index = line.indexOf("CNSS");
                    if (index != -1) {
                        wifiVer = "QC" + line.substring(index + 8);
                    }
                } else if (line.contains("FW:")) {
                    int index = line.indexOf("FW");
                    if (index != -1) {
                        wifiVer = "QC" + line.substring((index + 2) + 1, line.indexOf("HW") - 2);
                    }
                } else if (line.contains("received")) {
                    int index = line.indexOf(".p") + 1;
                    if (index != 0) {
                        String rest = line.substring(index);
                        wifiVer = "MV" + rest.substring(0, rest.indexOf("-"));
                    }
                } else if (line.contains("is 0x")) {
                    if (line.indexOf("driver version is ") + 18 + 1 != -1) {
                        wifiVer = "SP" + line.substring(0, line.indexOf("] ["));
                    }
                } else if (line.contains("rv_ver:")) {
                    int index = line.indexOf("|") + 1;
                    if (index != -1) {
                        String rest = line.substring(index);
                        wifiVer = "LS" + rest.substring(0, rest.indexOf("|"));
                    }
                } else if (line.contains("ediatek")) {
                    bufferedReader.readLine();
                    line = bufferedReader.readLine();
                    int index = line.indexOf("FW");
                    if (index != -1) {
                        wifiVer = "MT" + line.substring(index + 8);
                    }
                }
                // no known vendor format matched: report the last line read as is
                if (wifiVer == null) {
                    wifiVer = line;
                }
                // Both readers are closed before the parsed value is returned. A failed close
                // replaces the result with "File Close error".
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
                    return wifiVer;
                } catch (IOException e2) {
                    return "File Close error";
                }
            }
            // Reached only when the first line is null, which happens for an empty file.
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
                return "error";
            } catch (IOException e4) {
                return "File Close error";
            }
        } catch (Exception e5) {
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
                return "exception";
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

    /**
     * The NFC version is not read from a node here. It is whatever string the caller supplies, and
     * getNFCVer returns it.
     */
    public void setNFCVer(String str) {
        FTLUtil.log_d(CLASS_NAME, "setNFCVer", "nfc ver : " + str);
        this.mStrNFCVer = str;
    }

    /**
     * Maps the first two characters of readUniqueNumber to a vendor name and returns "" for
     * anything else. The fallbacks map to "": "UNKNOWN" starts with "UN", and "NA" fails the
     * length check.
     */
    public String getUFSVendor() {
        String uniqueNumber = readUniqueNumber();
        if (uniqueNumber != null && uniqueNumber.length() > 2) {
            if (uniqueNumber.substring(0, 2).equalsIgnoreCase("CE")) {
                return "Samsung";
            }
            if (uniqueNumber.substring(0, 2).equalsIgnoreCase("98")) {
                return "Toshiba";
            }
            if (uniqueNumber.substring(0, 2).equalsIgnoreCase("AD")) {
                return "Hynix";
            }
            if (uniqueNumber.substring(0, 2).equalsIgnoreCase("2C")) {
                return "Micron";
            }
        }
        return "";
    }

    /**
     * Returns null when the cid is missing, has two characters or fewer, or has a prefix not
     * listed here. For example the "FE" prefix that readUniqueNumber handles gives null.
     */
    public String getEMMCVendor() {
        String cid = Support.Kernel.read("/sys/block/mmcblk0/device/cid", true);
        String vendor = null;
        if (cid == null || cid.length() <= 2) {
            FTLUtil.log_d(CLASS_NAME, "getEMMCVendor", "cid not found");
        } else {
            String prefix = cid.substring(0, 2);
            if ("15".equalsIgnoreCase(prefix)) {
                vendor = "Samsung";
            } else if ("02".equalsIgnoreCase(prefix) || "45".equalsIgnoreCase(prefix)) {
                vendor = "Sandisk";
            } else if ("11".equalsIgnoreCase(prefix)) {
                vendor = "Toshiba";
            } else if ("90".equalsIgnoreCase(prefix)) {
                vendor = "Hynix";
            } else {
                FTLUtil.log_d(CLASS_NAME, "getEMMCVendor", "not matching vendor");
            }
            FTLUtil.log_d(CLASS_NAME, "getEMMCVendor", "vendor : " + vendor);
        }
        return vendor;
    }

    /**
     * Returns the current version and then the source version. Each element falls back to "NA" on
     * its own.
     */
    public String[] getPDICVersion() {
        String[] version = {Support.Kernel.read("/sys/class/sec/ccic/cur_version"), Support.Kernel.read("/sys/class/sec/ccic/src_version")};
        if (version[0] == null) {
            version[0] = this.NA_STRING;
        }
        if (version[1] == null) {
            version[1] = this.NA_STRING;
        }
        return version;
    }

    /**
     * The binary version is read first. Then charge_uno_control is set to "1", and after a one
     * second wait the running firmware version is read. The control is set back to "0" whether or
     * not that read succeeded.
     */
    public String[] getMFC() {
        String[] version = {Support.Kernel.read("/sys/class/power_supply/battery/otp_firmware_ver_bin"), null};
        Support.Kernel.write("/sys/class/power_supply/battery/charge_uno_control", "1");
        FTLUtil.Sleep.sleep(1000);
        version[1] = Support.Kernel.read("/sys/class/power_supply/battery/otp_firmware_ver");
        Support.Kernel.write("/sys/class/power_supply/battery/charge_uno_control", "0");
        if (version[0] == null) {
            version[0] = this.NA_STRING;
        }
        if (version[1] == null) {
            version[1] = this.NA_STRING;
        }
        FTLUtil.log_d(CLASS_NAME, "getMFC", "mfc ver : " + version[0] + " " + version[1]);
        return version;
    }

    /**
     * Returns "" when the node cannot be opened or read. Counts longer than four bytes are cut, so
     * "12345" would read as "1234".
     */
    public String getTrayInterruptCount() {
        FileInputStream fileInputStream = null;
        String count = "";
        try {
            fileInputStream = new FileInputStream("/sys/class/sec/sdcard/cd_cnt");
            // Reads at most 4 bytes, decodes them with the platform default charset and trims the
            // node's newline. A missing node or end of file leaves the empty string.
            byte[] buffer = new byte[4];
            int length = fileInputStream.read(buffer);
            if (length >= 0) {
                count = new String(buffer, 0, length).trim();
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
        return count;
    }

    /**
     * Returns the property value exactly as Support.Properties reports it, with no fallback.
     */
    public String getRdmKey() {
        return Support.Properties.get("persist.sys.factory.fls.rdmkey");
    }

    /**
     * Reads the efs serial file and returns "Unknown" when it is null or empty.
     */
    public String getSerialNo() {
        String serialNo = Support.Kernel.read("/efs/FactoryApp/serial_no", true);
        return (serialNo == null || serialNo.equals("")) ? this.DEFAULT_STRING : serialNo;
    }

    /**
     * Reads the NAD version node and returns "NA" when it is null or empty.
     */
    public String getNadVersion() {
        String nadVersion = Support.Kernel.read("/sys/class/sec/sec_nad/nad_version", true);
        return (nadVersion == null || nadVersion.equals("")) ? this.NA_STRING : nadVersion;
    }

    /**
     * Sorts the array in place by file name only, ignoring case and the parent path. For example
     * "b.txt" and "A.txt" end up as "A.txt", "b.txt". A null element throws inside the comparator.
     */
    public void sortFiles(File[] files) {
        FTLUtil.log_i(CLASS_NAME, "sortFiles", "");
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File file1, File file2) {
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
        });
    }

    /**
     * Passes the key code, the component and the request flag to the platform window manager. When
     * the manager instance is null nothing happens, and any exception is logged and swallowed.
     */
    public void SystemKeyEventBlock(int keyCode, boolean request, ComponentName componentName) {
        SemWindowManager windowManager = SemWindowManager.getInstance();
        if (windowManager != null) {
            try {
                windowManager.requestSystemKeyEvent(keyCode, componentName, request);
            } catch (Exception e) {
                FTLUtil.log_e(CLASS_NAME, "SystemKeyEventBlock", "SystemKeyEventBlock was failed...");
            }
        }
    }

    /**
     * MST counts as supported only when the node exists and reads exactly "1". Any other value,
     * such as "0" or "1 " with trailing space, is logged as unsupported.
     */
    public boolean isSupportMST() {
        boolean hasNode = Support.Kernel.isExistFile("/sys/class/mstldo/mst_drv/support");
        boolean isSupport = false;
        if (hasNode) {
            if ("1".equals(Support.Kernel.read("/sys/class/mstldo/mst_drv/support"))) {
                isSupport = true;
            } else {
                FTLUtil.log_d(CLASS_NAME, "isSupportMST", "MST Is Not Support - sysfs value is zero.");
            }
        } else {
            FTLUtil.log_d(CLASS_NAME, "isSupportMST", "MST Is Not Support - does not exist.");
        }
        return isSupport;
    }

    /**
     * Asks the package manager for the NFC system feature.
     */
    public boolean isSupportNFC() {
        boolean isSupport = this.mContext.getPackageManager().hasSystemFeature("android.hardware.nfc");
        FTLUtil.log_d(CLASS_NAME, "isSupportNFC", isSupport ? "NFC,ESE support." : "NFC Is Not Support - does not exist.");
        return isSupport;
    }

    /**
     * Support is decided only by whether the /dev/isdbt device node exists.
     */
    public boolean isSupportDTV() {
        return Support.Kernel.isExistFile("/dev/isdbt");
    }

    /**
     * Builds a " / "-joined list of hardware tags, or "N/A" when there are none. For NFC, eSE
     * takes priority over UICC, and plain NFC is used when neither is reported.
     */
    public String getHwSpecName() {
        boolean eseSupport;
        // Above API level P, the eSE feature name is looked up by field name at runtime. If the
        // lookup throws, the exception is logged and the feature name stays null. Older releases
        // use the sys.ese.support property instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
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
        // UICC is read on every release, but it is only used when NFC is supported and eSE is not.
        boolean uiccSupport = "1".equals(Support.Properties.get("nfc.product.support.uicc"));
        String hwSpec = "";
        if (isSupportNFC()) {
            if (eseSupport) {
                hwSpec = hwSpec + "NFC_eSE / ";
            } else if (uiccSupport) {
                hwSpec = hwSpec + "NFC_UICC / ";
            } else {
                hwSpec = hwSpec + "NFC / ";
            }
        }
        if (isSupportMST()) {
            hwSpec = hwSpec + "MST / ";
        }
        if (isSupportDTV()) {
            hwSpec = hwSpec + "DTV / ";
        }
        // Only the three 5G types add a tag. For example NFC with eSE plus MST builds "NFC_eSE / MST
        // / " and returns "NFC_eSE / MST".
        switch (ModuleCommunication.instance().getType5G()) {
            case ModuleCommunication.TYPE_5G_SUB6:
                hwSpec = hwSpec + "5Gsub6 / ";
                break;
            case ModuleCommunication.TYPE_5G_MMWAVE:
                hwSpec = hwSpec + "5GmmW / ";
                break;
            case ModuleCommunication.TYPE_5G_SUB6_AND_MMWAVE:
                hwSpec = hwSpec + "5G_ALL / ";
                break;
        }
        // drop the trailing " / " separator
        if (hwSpec.length() > 3) {
            hwSpec = hwSpec.substring(0, hwSpec.length() - 3);
        }
        if ("".equals(hwSpec)) {
            hwSpec = "N/A";
        }
        FTLUtil.log_i(CLASS_NAME, "getHwSpecName", "hwSpec = " + hwSpec);
        return hwSpec;
    }

    /**
     * Only the exact string "Unknown" is mapped to "NA". Any other value, including null, is
     * returned unchanged.
     */
    public String getHWIDofSlavePBA() {
        String slavePcb = Support.Properties.get("ro.boot.slavepcb", false);
        return "Unknown".equals(slavePcb) ? this.NA_STRING : slavePcb;
    }
}
