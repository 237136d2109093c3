/*
 * Builds and keeps a fixed, ordered list of device information entries, each a MoreInfoData made
 * from a title string resource, an initial content pair from getPrefString, a boolean flag and an
 * UpdateData callback. Each callback recomputes its entry from system properties, kernel or file
 * reads, ModuleCommon or ModuleCommunication, and hands a String array to sender.setContent.
 * getInstance creates one shared manager on first use. getAllMoreInfoData refreshes the entries
 * and returns the list. saveAsTextFile does the same on a background thread and writes the result
 * to a text file. The constructor sets the static preferences handle before any entry reads from
 * it, so getPrefString only works once a manager has been constructed.
 */
package com.samsung.android.FactoryTestLauncher.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommunication;

import java.io.File;
import java.util.ArrayList;

public class MoreInfoDataManager {
    /**
     * Used as the tag argument of every FTLUtil.log_d call in this class, so all log lines from
     * the callbacks share one source name.
     */
    private static final String CLASS_NAME = MoreInfoDataManager.class.getSimpleName();
    /**
     * Filled on the first getInstance call and then returned to every later caller, so the Context
     * passed on later calls is ignored.
     */
    private static MoreInfoDataManager mInstance = null;
    /**
     * Static but reassigned by every constructor call; the callbacks read this field when they
     * run, not when they are created, so they use whatever ModuleCommon the most recent
     * constructor stored.
     */
    private static ModuleCommon mModuleCommon = null;
    /**
     * Public and handed back as-is by getAllMoreInfoData, so callers and saveAsTextFile see the
     * same objects; insertion order below is the order entries are written to the text file.
     */
    public ArrayList<MoreInfoData> mArrMoreInfoData = null;
    private Context mContext;
    /**
     * Static handle read by the static getPrefString; it stays null until a constructor runs, and
     * calling getPrefString before that throws NullPointerException.
     */
    private static SharedPreferences sf;

    private static final String PREFERENCES_NAME = "moreinfo_preference";
    /**
     * Together with UNSUPPORTED_STRING it forms the fallback pair: "NA" in slot 0 and
     * "UNSUPPORTED" in slot 1 when an entry has no real second value.
     */
    private static final String NA_STRING = "NA";
    private static final String UNSUPPORTED_STRING = "UNSUPPORTED";
    private static final String NONE_STRING = "NONE";

    /**
     * Construction order matters: mModuleCommon and sf are set before the list is filled, because
     * every entry calls getPrefString, which reads sf, as an argument at construction time.
     */
    public MoreInfoDataManager(Context ctx) {
        mContext = ctx;
        mModuleCommon = ModuleCommon.instance(mContext);
        // Must run before the first mArrMoreInfoData.add below, since getPrefString dereferences
        // sf immediately.
        sf = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // A new list on each construction, so building a second manager does not add to the first
        // one's entries.
        mArrMoreInfoData = new ArrayList<>();

        //INSERT NEW MORE INF) HERE
        mArrMoreInfoData.add(new MoreInfoData(mContext,
                mContext.getString(R.string.title_hw),
                getPrefString(mContext.getString(R.string.title_hw)),
                false,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // Slot 0 is five labelled lines joined with "\n" characters; slot 1
                        // carries no data for this entry.
                        String[] newValue = new String[2];
                        // The chip names are upper-cased before use, but the HW ID properties
                        // below are used as read.
                        String apChip = "AP Chip Name : " + Support.Properties.get("ro.chipname").toUpperCase();
                        String cpChip = "\nCP Chip Name : " + Support.Properties.get("ril.modem.board").toUpperCase();
                        String hwVersion = "\nHW REV(Cal) : " + mModuleCommon.getHWVersion();

                        String apHwId = "\nAP HW ID : " + Support.Properties.get("ro.revision");
                        String cpHwId = "\nCP HW ID : " + Support.Properties.get("ril.hw_id");
                        String values = apChip + cpChip + hwVersion + apHwId + cpHwId;
                        newValue[0] = values;
                        newValue[1] = UNSUPPORTED_STRING;

                        FTLUtil.log_d(CLASS_NAME, "updateData", "HW : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_hwid_slavepba),
                getPrefString(mContext.getString(R.string.title_hwid_slavepba)),
                false,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];
                        // The slave PBA ID is passed through unchanged, with no NA substitution
                        // here.
                        newValue[0] = mModuleCommon.getHWIDofSlavePBA();
                        newValue[1] = UNSUPPORTED_STRING;

                        FTLUtil.log_d(CLASS_NAME, "updateData", "HWIDofSlavePBA : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_rearcam),
                getPrefString(mContext.getString(R.string.title_rearcam)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // The array from ModuleCommon is used directly with no length check; the
                        // log line reads indexes 0 and 1, so a shorter array would throw here.
                        String[] newValue = mModuleCommon.getRearCameraFirmwareVersion();
                        FTLUtil.log_d(CLASS_NAME, "updateData", "REARCAM : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(mContext,
                mContext.getString(R.string.title_frontcam),
                getPrefString(mContext.getString(R.string.title_frontcam)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // Same pattern as the rear camera entry: ModuleCommon supplies both slots,
                        // and a returned array needs at least two elements for the log line.
                        String[] newValue = mModuleCommon.getFrontCameraFirmwareVersion();
                        FTLUtil.log_d(CLASS_NAME, "updateData", "FRONTCAM : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_refresh_rate),
                getPrefString(mContext.getString(R.string.title_refresh_rate)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];
                        // Only slot 0 comes from hardware; the refresh rate value is shown exactly
                        // as ModuleCommon returns it.
                        newValue[0] = mModuleCommon.getRefreshRate();
                        newValue[1] = UNSUPPORTED_STRING;
                        FTLUtil.log_d(CLASS_NAME, "updateData", "updateRATE : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_tsk),
                getPrefString(mContext.getString(R.string.title_tsk)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // ModuleCommon fills both slots here, unlike the entries that pad slot 1
                        // with UNSUPPORTED_STRING.
                        String[] newValue = mModuleCommon.getTSKFirmwareVersion();
                        FTLUtil.log_d(CLASS_NAME, "updateData", "TSK : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_ewrite),
                getPrefString(mContext.getString(R.string.title_ewrite)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // Both slots come from getEWrite; like the other array-returning calls,
                        // fewer than two elements would fail at the log line.
                        String[] newValue = mModuleCommon.getEWrite();
                        FTLUtil.log_d(CLASS_NAME, "updateData", "EWRITE : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_tsp1),
                getPrefString(mContext.getString(R.string.title_tsp1)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // ModuleCommon fills both slots for this entry; the second TSP entry below
                        // does not query anything.
                        String[] newValue = mModuleCommon.getTSPFirmwareVersion();

                        FTLUtil.log_d(CLASS_NAME, "updateData", "TSP1 : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_tsp2),
                getPrefString(mContext.getString(R.string.title_tsp2)),
                false,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // Never reads the device: both slots are always "NA", so this entry only
                        // shows the placeholder pair.
                        String[] newValue = new String[2];
                        newValue[0] = NA_STRING;
                        newValue[1] = NA_STRING;
                        FTLUtil.log_d(CLASS_NAME, "updateData", "TSP2 : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_sensorhub),
                getPrefString(mContext.getString(R.string.title_sensorhub)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // Both slots come from getSensorHubFWRead; no null or NA handling is done
                        // here.
                        String[] newValue = mModuleCommon.getSensorHubFWRead();
                        FTLUtil.log_d(CLASS_NAME, "updateData", "SENSORHUB : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_ois),
                getPrefString(mContext.getString(R.string.title_ois)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // Uses the same two-slot array convention as the other camera firmware
                        // entries.
                        String[] newValue = mModuleCommon.getOISCameraFirmwareVersion();
                        FTLUtil.log_d(CLASS_NAME, "updateData", "OIS : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_wifi),
                getPrefString(mContext.getString(R.string.title_wifi)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];

                        // The WiFi version string is used unchanged; only slot 1 is fixed.
                        newValue[0] = mModuleCommon.getWiFiVer();
                        newValue[1] = UNSUPPORTED_STRING;
                        FTLUtil.log_d(CLASS_NAME, "updateData", "WIFI : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_nfc),
                getPrefString(mContext.getString(R.string.title_nfc)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];
                        String result = mModuleCommon.getNFCVer();
                        // Three results count as "no value": null, the single letter "N", and an
                        // empty string. For example, "N" becomes "NA", while any other string,
                        // such as a version number, is shown unchanged.
                        if (result == null || "N".equals(result) || "".equals(result)) {
                            newValue[0] = NA_STRING;
                        } else {
                            newValue[0] = result;
                        }
                        newValue[1] = UNSUPPORTED_STRING;
                        FTLUtil.log_d(CLASS_NAME, "updateData", "NFC : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_pdic),
                getPrefString(mContext.getString(R.string.title_pdic)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // Both slots come from getPDICVersion; the array must have at least two
                        // elements for logging.
                        String[] newValue = mModuleCommon.getPDICVersion();
                        FTLUtil.log_d(CLASS_NAME, "updateData", "PDIC : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_mfc),
                getPrefString(mContext.getString(R.string.title_mfc)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        // This is the entry that getAllMoreInfoData(false) skips by matching its
                        // title string.
                        String[] newValue = mModuleCommon.getMFC();
                        FTLUtil.log_d(CLASS_NAME, "updateData", "MFC : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_lcdver),
                getPrefString(mContext.getString(R.string.title_lcdver)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];
                        // The LCD version string is used as returned, with slot 1 fixed to
                        // UNSUPPORTED.
                        newValue[0] = mModuleCommon.getLCDVer();
                        newValue[1] = UNSUPPORTED_STRING;

                        FTLUtil.log_d(CLASS_NAME, "updateData", "LCD : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_ch),
                getPrefString(mContext.getString(R.string.title_ch)),
                false,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];
                        // The property is always read first and is then replaced below when the
                        // phone type matches.
                        newValue[0] = Support.Properties.get("gsm.default.channel");
                        newValue[1] = UNSUPPORTED_STRING;
                        int phoneType = ModuleCommunication.instance().getPhoneType();
                        // Phone type 0 or 1 overrides the channel read from gsm.default.channel
                        // with "NA"; any other value keeps the property value.
                        if (phoneType == 0 || phoneType == 1) {
                            newValue[0] = NA_STRING;
                        }
                        FTLUtil.log_d(CLASS_NAME, "updateData", "CHANNEL : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_cal_date),
                getPrefString(mContext.getString(R.string.title_cal_date)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];
                        // The RF calibration date string is shown exactly as ModuleCommon formats
                        // it.
                        newValue[0] = mModuleCommon.getRFCalDate();
                        newValue[1] = UNSUPPORTED_STRING;
                        FTLUtil.log_d(CLASS_NAME, "updateData", "RF_CAL_DATE : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_apchipid),
                getPrefString(mContext.getString(R.string.title_apchipid)),
                false,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];
                        // Combines two ModuleCommon reads into a two-line string, chip ID first
                        // and serial number second.
                        String lotId = "Chip ID : " + mModuleCommon.getAPLotID();
                        String serial = "\nSerial No : " + mModuleCommon.getAPUniqueID();
                        String values = lotId + serial;
                        newValue[0] = values;
                        newValue[1] = UNSUPPORTED_STRING;
                        FTLUtil.log_d(CLASS_NAME, "updateData", "APCHIPID : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_rom),
                getPrefString(mContext.getString(R.string.title_rom)),
                false,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];

                        // Expects at least three elements; index 1 may be null, and the vendor
                        // line is then left out. For example, {"UFS", null, "0100"} gives "Type :
                        // UFS\nF/W Ver : 0100\nSize : …".
                        String[] romInfo = mModuleCommon.getRomInfo();
                        StringBuilder builder = new StringBuilder();

                        builder.append("Type : " + romInfo[0]);
                        if (romInfo[1] != null)
                            builder.append("\nVendor : " + romInfo[1]);
                        builder.append("\nF/W Ver : " + romInfo[2]);

                        // The size line comes from a separate ModuleCommon call, not from the
                        // romInfo array.
                        builder.append("\nSize : " + mModuleCommon.getMemorySize());

                        newValue[0] = builder.toString();
                        newValue[1] = UNSUPPORTED_STRING;
                        FTLUtil.log_d(CLASS_NAME, "updateData", "ROM : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_ram),
                getPrefString(mContext.getString(R.string.title_ram)),
                false,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];
                        StringBuilder builder = new StringBuilder();
                        String[] ramInfo = mModuleCommon.getRamInfo();

                        // A one-element array means "no RAM details" and becomes "NA". Any other
                        // length is read at indexes 0 to 3, so it must have at least four
                        // elements.
                        if (ramInfo.length == 1)
                            builder.append(NA_STRING);
                        else {
                            builder.append("Vendor : " + ramInfo[0]);
                            builder.append("\nRev ID-1 : " + ramInfo[1]);
                            builder.append("\nRev ID-2 : " + ramInfo[2]);
                            builder.append("\nSize : " + ramInfo[3]);
                        }
                        newValue[0] = builder.toString();
                        newValue[1] = UNSUPPORTED_STRING;
                        FTLUtil.log_d(CLASS_NAME, "updateData", "RAM : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_octa_chip_id),
                getPrefString(mContext.getString(R.string.title_octa_chip_id)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];

                        // A sysfs read; null, meaning nothing could be read, is mapped to "NA"
                        // below, while an empty string would be shown as is.
                        newValue[0] = Support.Kernel.read("/sys/class/lcd/panel/octa_id");
                        newValue[1] = UNSUPPORTED_STRING;

                        if (newValue[0] == null) {
                            newValue[0] = NA_STRING;
                        }

                        FTLUtil.log_d(CLASS_NAME, "updateData", "OCTA_CHIP_ID : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_rear_cam_chip_id),
                getPrefString(mContext.getString(R.string.title_rear_cam_chip_id)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];

                        // The rear camera module ID comes from a sysfs node; the check below
                        // treats two readings as "NA".
                        newValue[0] = Support.Kernel.read("/sys/class/camera/rear/rear_moduleid");
                        newValue[1] = UNSUPPORTED_STRING;

                        // Either a null read or the exact ten-character string of zeros becomes
                        // "NA"; any other value, including a shorter string of zeros, is shown
                        // unchanged.
                        if (newValue[0] == null || "0000000000".equals(newValue[0])) {
                            newValue[0] = NA_STRING;
                        }
                        FTLUtil.log_d(CLASS_NAME, "updateData", "REAR_CAM_CHIP_ID : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_front_cam_chip_id),
                getPrefString(mContext.getString(R.string.title_front_cam_chip_id)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];

                        // Same handling as the rear module ID: null or exactly ten zeros gives
                        // "NA".
                        newValue[0] = Support.Kernel.read("/sys/class/camera/front/front_moduleid");
                        newValue[1] = UNSUPPORTED_STRING;

                        if (newValue[0] == null || "0000000000".equals(newValue[0])) {
                            newValue[0] = NA_STRING;
                        }

                        FTLUtil.log_d(CLASS_NAME, "updateData", "FRONT_CAM_CHIP_ID : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_serialno),
                getPrefString(mContext.getString(R.string.title_serialno)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];
                        // The serial number from ModuleCommon is used unchanged, with no null
                        // substitution here.
                        newValue[0] = mModuleCommon.getSerialNo();
                        newValue[1] = UNSUPPORTED_STRING;
                        FTLUtil.log_d(CLASS_NAME, "updateData", "SERIALNO : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_blespenaddr),
                getPrefString(mContext.getString(R.string.title_blespenaddr)),
                true,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];

                        // Reads a stored pen address file rather than a sysfs node; a null read
                        // becomes "NA".
                        newValue[0] = Support.Kernel.read("/efs/spen/blespen_addr");
                        newValue[1] = UNSUPPORTED_STRING;

                        if (newValue[0] == null) {
                            newValue[0] = NA_STRING;
                        }

                        FTLUtil.log_d(CLASS_NAME, "updateData", "BLE_SPEN_ADDRESS : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_nad_version),
                getPrefString(mContext.getString(R.string.title_nad_version)),
                false,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];

                        // The NAD version string is passed through as returned by ModuleCommon.
                        newValue[0] = mModuleCommon.getNadVersion();
                        newValue[1] = UNSUPPORTED_STRING;

                        FTLUtil.log_d(CLASS_NAME, "updateData", "NAD_VERSION : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

        mArrMoreInfoData.add(new MoreInfoData(
                mContext,
                mContext.getString(R.string.title_build_info),
                getPrefString(mContext.getString(R.string.title_build_info)),
                false,
                new MoreInfoData.UpdateData() {
                    @Override
                    public void update(MoreInfoData sender) {
                        String[] newValue = new String[2];
                        String[] buildDate = Support.Properties.get("ro.build.date").split(" +");

                        // ro.build.date is split on runs of spaces (a day below 10 is padded with
                        // one) and must have at least six fields, or this throws
                        // ArrayIndexOutOfBoundsException. From the layout
                        // "weekday month day time zone year", fields 5, 1, 2 and 3 are rearranged
                        // into "year.month.day / time", and the weekday and zone are dropped.
                        String date = buildDate[5] + '.' + buildDate[1] + '.' + buildDate[2] + " / " + buildDate[3];
                        // Every occurrence of "QB" is removed, not only a prefix. For example,
                        // "QB123QB" becomes "123".
                        String cpqbId = Support.Properties.get("ril.model_id").replaceAll("QB", "");
                        String apqbId = "AP QuickBuild ID : " + Support.Properties.get("ro.factory.build_id");
                        String buildType = "\nbuild type : " + Support.Properties.get("ro.build.type");
                        String buildVersion = "\nbuild base CL : " + Support.Properties.get("ro.build.changelist");
                        String buildDate1 = "\nbuild date : " + date;
                        String buildDate2 = "\nandroid ver : " + Support.Properties.get("ro.build.version.release");

                        // The result has six lines in a fixed order: AP ID, CP ID, build type,
                        // base CL, the rearranged build date and the release version.
                        String values = apqbId + "\nCP QuickBuild ID : " + cpqbId
                                + buildType + buildVersion + buildDate1 + buildDate2;
                        newValue[0] = values;
                        newValue[1] = UNSUPPORTED_STRING;
                        FTLUtil.log_d(CLASS_NAME, "updateData", "BUILD_INFO : " + newValue[0] + " | " + newValue[1]);
                        sender.setContent(mContext, newValue);
                    }
                }
        ));

    }

    /**
     * Lazy creation with no locking: the Context given on the first call becomes the manager's
     * context for the life of the process.
     */
    public static MoreInfoDataManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new MoreInfoDataManager(ctx);
        }
        return mInstance;
    }

    /**
     * Synchronized on the manager, so two refreshes cannot interleave. The return value is the
     * shared mArrMoreInfoData itself, and its raw ArrayList type needs a cast or unchecked
     * assignment at the call site.
     */
    public synchronized ArrayList getAllMoreInfoData(boolean mfc) {
        for (MoreInfoData item : mArrMoreInfoData) {
            // With mfc false, the entry whose title equals the MFC string resource is not
            // refreshed, but it stays in the returned list with its previous content.
            if (!mfc && mContext.getString(R.string.title_mfc).equals(item.getTitle()))
                continue;
            // Entries are refreshed one after another on the calling thread, so this blocks for as
            // long as all the hardware and file reads take.
            item.updateData();
        }

        return mArrMoreInfoData;
    }

    /**
     * Returns at once: the refresh and file write run on a new thread, and the caller gets no
     * signal when they finish or fail.
     */
    public void saveAsTextFile() {
        new Thread() {
            @Override
            public void run() {

                File file = new File("/mnt/sdcard/log/deviceinfo.txt");
                StringBuilder builder = new StringBuilder();
                // Passing false means the MFC entry is not refreshed, but the loop below still
                // writes it with whatever content it already held.
                ArrayList<MoreInfoData> mImportantInfoList = MoreInfoDataManager.this.getAllMoreInfoData(false);

                for (MoreInfoData item : mImportantInfoList) {
                    // Each entry becomes two lines, "#title" and then "slot0|slot1". For example,
                    // "#WIFI\n1.2|UNSUPPORTED\n". Any content array with fewer than two elements
                    // throws here.
                    builder.append("#" + item.getTitle() + "\n" + item.getContent()[0] + "|" + item.getContent()[1] + "\n");
                }
                String deviceInfo = builder.toString();

                // The whole text is written in one call to a fixed path under /mnt/sdcard/log,
                // replacing or creating deviceinfo.txt according to what
                // Support.Kernel.writeToPath does.
                Support.Kernel.writeToPath(file.getPath(), deviceInfo);
            }
        }.start();
    }

    /**
     * Returns the stored value for the key split on a literal pipe, or the default
     * "NA|UNSUPPORTED", which gives ["NA", "UNSUPPORTED"]. String.split drops trailing empty
     * fields, so "1.0|" gives a one-element ["1.0"], and a value with more pipes gives more
     * elements.
     */
    public static String[] getPrefString(String key) {
        // The key is the entry's localized title string, so a different title string gives a
        // different key and the default pair.
        String value = sf.getString(key, NA_STRING + "|" + UNSUPPORTED_STRING);
        FTLUtil.log_d(CLASS_NAME, "getPrefString", "value : " + value);
        // The pattern is escaped because split takes a regular expression, in which a bare "|"
        // matches the empty string and would split between every character.
        return value.split("\\|");
    }
}
