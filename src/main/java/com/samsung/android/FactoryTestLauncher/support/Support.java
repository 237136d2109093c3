/*
 * Static helpers answer device-configuration questions for the factory test launcher: feature
 * flags, system properties, and kernel, sysfs and efs nodes. Feature flags come from the
 * SemCscFeature and SemFloatingFeature stores and from XMLDataStorage. System properties go
 * through SemSystemProperties, and nodes are read and written as plain files. The nested classes
 * Feature, Properties and Kernel share no mutable state, only the CLASS_NAME log tag, and need no
 * call order. Most helpers catch their own exceptions, log them and return a fallback (empty
 * string, null, false, 0 or "Unknown") instead of throwing, so callers must test the returned
 * value. Several Kernel readers skip the path "Unknown", so an unset path property from
 * Properties.get can be passed to them directly.
 */
package com.samsung.android.FactoryTestLauncher.support;

import android.content.Context;
import android.os.SemSystemProperties;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.feature.SemFloatingFeature;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class Support {

	/**
	 * Passed as the first argument to the FTLUtil.log_d and log_e calls in all three nested
	 * classes, so their log lines share one tag.
	 */
	private static final String CLASS_NAME = "Support";

	/**
	 * Pairs key names with readers. Each reader turns a lookup failure into a default value
	 * instead of an exception, so an absent key and a broken lookup return the same result.
	 */
	public static class Feature {
		/**
		 * FEATURE_UWB is a PackageManager system feature name used with hasSystemFeature. The
		 * CscFeature_ key is read through the getSemCsc methods and the SEC_FLOATING_FEATURE_ keys
		 * through the getSemFloatingFeature methods.
		 */
		public static final String FEATURE_UWB = "samsung.hardware.uwb";

		public static final String CscFeature_RIL_SupportEsim = "CscFeature_RIL_SupportEsim";
		public static final String SEC_FLOATING_FEATURE_COMMON_SUPPORT_EMBEDDED_SIM = "SEC_FLOATING_FEATURE_COMMON_SUPPORT_EMBEDDED_SIM";
		public static final String SEC_FLOATING_FEATURE_COMMON_CONFIG_EMBEDDED_SIM_SLOTSWITCH = "SEC_FLOATING_FEATURE_COMMON_CONFIG_EMBEDDED_SIM_SLOTSWITCH";
		public static final String SEC_FLOATING_FEATURE_FACTORY_SUPPORT_FTL_UI_RATIO = "SEC_FLOATING_FEATURE_FACTORY_SUPPORT_FTL_UI_RATIO";

		public static final String SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD = "SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD";
		public static final String SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_WM_CONTROLS_DISPLAY_SWITCH = "SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_WM_CONTROLS_DISPLAY_SWITCH";
		public static final String SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_SECONDARY_DISPLAY_AS_COVER = "SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_SECONDARY_DISPLAY_AS_COVER";

		public static boolean hasFeatureUWB(Context context) {
			// Not wrapped in try, so any exception from the context or PackageManager reaches the
			// caller. The result is logged before it is returned.
			boolean res = context.getPackageManager().hasSystemFeature(FEATURE_UWB);
			FTLUtil.log_d(CLASS_NAME, "Feature.hasFeatureUWB", res + "");
			return res;
		}

		public static float getFTLUIRatio() {
			// getSemFloatingFeatureStringValue yields "" when its lookup throws, so both null and
			// "" must be treated as unset on the next line.
			String value = getSemFloatingFeatureStringValue(SEC_FLOATING_FEATURE_FACTORY_SUPPORT_FTL_UI_RATIO);
			// An unset value becomes "1.0", e.g. "" gives 1.0 and "0.85" gives 0.85. A non-numeric
			// value is not caught here and reaches the caller as a NumberFormatException.
			float ratio = Float.parseFloat((value == null || "".equalsIgnoreCase(value)) ? "1.0" : value);
			// A configured "0" is replaced by 1.0 as well, so callers can scale or divide by the
			// ratio without getting zero size or division by zero.
			if (ratio == 0) {
				ratio = 1.0f;
			}

			return ratio;
		}


		public static String getSemCscStringValue(String feature) {
			// Starts as "" so a thrown lookup returns an empty string. Otherwise the result is
			// whatever getString returns.
			String value = "";

			try {
				value = SemCscFeature.getInstance().getString(feature);
				FTLUtil.log_d(CLASS_NAME, "Feature.getSemCscStringValue", "id=" + feature + ", value=" + value);
			} catch (Exception e) {
				FTLUtil.log_e(CLASS_NAME, "Feature.getSemCscStringValue", e.getMessage());
			}

			return value;
		}

		public static boolean getSemCscBooleanValue(String feature) {
			boolean value = false;

			try {
				// The default false is given to the store and also used when the lookup throws, so
				// false can mean unset, off or failed.
				value = SemCscFeature.getInstance().getBoolean(feature, false);
				FTLUtil.log_d(CLASS_NAME, "Feature.getSemCscStringValue", "id=" + feature + ", value=" + value);
			} catch (Exception e) {
				FTLUtil.log_e(CLASS_NAME, "Feature.getSemCscStringValue", e.getMessage());
			}

			return value;
		}

		public static String getSemFloatingFeatureStringValue(String feature) {
			// Returns "" when getInstance or getString throws. getFTLUIRatio relies on this by
			// treating "" like null.
			String value = "";

			try {
				value = SemFloatingFeature.getInstance().getString(feature);
				FTLUtil.log_d(CLASS_NAME, "Feature.getSemFloatingFeature", "id=" + feature + ", value=" + value);
			} catch (Exception e) {
				FTLUtil.log_e(CLASS_NAME, "Feature.getSemFloatingFeature", e.getMessage());
			}

			return value;
		}

		public static Boolean getSemFloatingFeatureBooleanValue(String feature) {
			// A boxed Boolean preset to false, so the exception path still returns a non-null
			// value.
			Boolean value = false;

			try {
				value = SemFloatingFeature.getInstance().getBoolean(feature);
				FTLUtil.log_d(CLASS_NAME, "Feature.getSemFloatingFeature", "id=" + feature + ", value=" + value);
			} catch (Exception e) {
				FTLUtil.log_e(CLASS_NAME, "Feature.getSemFloatingFeature", e.getMessage());
			}

			return value;
		}

		public static boolean getBoolean(String feature) {
			boolean value = false;

			try {
				// Reads the "value" attribute of the entry whose id is the feature name.
				// Boolean.parseBoolean is true only for "true" in any case, so "TRUE" gives true,
				// while "yes", "1" or a null attribute give false.
				value = Boolean.parseBoolean(XMLDataStorage.instance().getAttributeValueById(feature, "value"));
				FTLUtil.log_d(CLASS_NAME, "Feature.getBoolean", "id=" + feature + ", value=" + value);
			} catch (Exception e) {
				FTLUtil.log_e(CLASS_NAME, "Feature.getBoolean", e.getMessage());
			}

			return value;
		}

		public static int getInt(String feature) {
			int value = 0;

			try {
				// Integer.parseInt throws on null, empty or non-decimal text, and the catch turns
				// that into 0. So "12" gives 12, but "abc" or a missing entry also give 0, which
				// cannot be told apart from a stored 0.
				value = Integer.parseInt(XMLDataStorage.instance().getAttributeValueById(feature, "value"));
				FTLUtil.log_d(CLASS_NAME, "Feature.getBoolean", "id=" + feature + ", value=" + value);
			} catch (Exception e) {
				FTLUtil.log_e(CLASS_NAME, "Feature.getBoolean", e.getMessage());
			}

			return value;
		}
	}


	/**
	 * Key names for system properties plus thin get/set wrappers around SemSystemProperties.
	 * Nothing is cached, so each call reads the current property.
	 */
	public static class Properties {
		/**
		 * Fallback from get for properties with no value. Kernel.readNsyncContinuous, readAllLine,
		 * read(path, boolean) and readFromPath compare against it case-insensitively and skip such
		 * a path without opening it.
		 */
		public static final String PROPERTIES_DEFAULT_STRING = "Unknown";

		public static final String TAG = "Properties";

		/**
		 * Keys prefixed ro. are read-only once set on Android, so set() cannot change them
		 * afterwards. Keys prefixed persist. keep their value across reboots.
		 */
		public static final String ANDROID_VERSION  = "ro.build.version.release";
		public static final String PDA_VERSION      = "ro.build.PDA";
		public static final String PRODUCT_NAME     = "ro.product.name";
		public static final String MODEL_NAME       = "ro.product.model";
		public static final String DEVICE_TYPE      = "ro.build.characteristics";
		public static final String DEBUG_LEVEL      = "ro.debug_level";
		public static final String HW_REVISION      = "ro.revision";
		public static final String HW_VER           = "ril.hw_ver";
		public static final String HW_CP_REVISION   = "ril.hw_id";
		public static final String MODEM_VERSION    = "ril.sw_ver";
		public static final String SLAVE_PBA        = "ro.boot.slavepcb";

		public static final String GSM_DEFAULT_CHANNEL = "gsm.default.channel";
		public static final String DEFAULT_NETWORK     = "ro.telephony.default_network";

		public static final String GADGET_MODE         = "sys.factory.gadgetmode";
		public static final String PROTOTYPE_SN        = "persist.sys.factory.ptype_sn";

		public static final String BUILD_CP_QB_ID      = "ril.model_id";
		public static final String BUILD_QB_ID         = "ro.factory.build_id";
		public static final String PRODUCT_SHIP        = "ro.product_ship";
		public static final String IS_WIFI_MODEL       = "ro.radio.noril";
		public static final String SIMSLOTTYPE1        = "ril.simslottype1";
		public static final String SIMSLOTTYPE2        = "ril.simslottype2";

		public static final String RAM_INFO            = "ro.boot.dram_info";

		public static final String BUILD_DATE          = "ro.build.date";


		public static final String RF_CAL_DATE         = "ril.rfcal_date";
		public static final String FLS_VER             = "persist.sys.fls.ver";
		public static final String BUILD_BASE_CL       = "ro.build.changelist";
		public static final String RIL_DEAMON_STATUS   = "init.svc.ril-daemon1";

		public static final String TCPDUMP             = "ril.tcpdumping";

		public static final String SUPPORT_NAD_TEST    = "ro.kqt.nad_test";
		public static final String SUPPORT_MAIN_NAD_TEST    = "ro.kqt.main_nad";
		public static final String ATD_TTY_VALUE       = "ro.boot.sec_atd.tty";
		public static final String SIMSLOT_COUNT       = "ro.multisim.simslotcount";
		public static final String MULTISIM_CONFIG     = "persist.radio.multisim.config";

		public static final String FLS_FOLDER_NAME     = "persist.sys.fl.foldername";

		public static final String MODE_5G_RF          = "ril.5g_rf";
		public static final String SUPPORT_5G          = "ro.factory.5g_support";

		public static final String FACTORYAPP_FAILHIST_RDMKEY = "persist.sys.factory.fls.rdmkey";

		public static final String BUILD_TYPE          = "ro.build.type";

		public static final String MAIN_CHIP_NAME_AP   = "ro.chipname";
		public static final String MAIN_CHIP_NAME_CP   = "ril.modem.board";

		/**
		 * Gets the property value, if cannot get a value, returns the default value(PROPERTIES_DEFAULT_STRING).
		 *
		 * @param property
		 * @return String
		 */
		public static String get(String property) {
			// Unlike the two-argument overload, this one always logs the key and the value it
			// read.
			String value = SemSystemProperties.get(property, PROPERTIES_DEFAULT_STRING);
			FTLUtil.log_d(CLASS_NAME, "Properties.get", "property=" + property + ", value=" + value);
			return value;
		}

		/**
		 * Gets the property value, if cannot get a value, returns the default value(PROPERTIES_DEFAULT_STRING).
		 *
		 * @param property
		 * @return String
		 */
		public static String get(String property, boolean showLog) {
			// Same lookup as get(property), but logging is optional. isTablet passes false so its
			// own log line is the only one written.
			String value = SemSystemProperties.get(property, PROPERTIES_DEFAULT_STRING);

			if (showLog) {
				FTLUtil.log_d(CLASS_NAME, "Properties.get", "property=" + property + ", value=" + value);
			}

			return value;
		}

		/**
		 * Sets the value of a property.
		 *
		 * @param property
		 * @param value
		 */
		public static void set(String property, String value) {
			// Logged before the call, so the attempt is recorded even if SemSystemProperties.set
			// throws. Nothing here catches such an exception.
			FTLUtil.log_d(CLASS_NAME, "Properties.set", "property=" + property + ", value=" + value);
			SemSystemProperties.set(property, value);
		}

		public static boolean isTablet() {
			// An unset property yields "Unknown", which has no "tablet" in it and so counts as not
			// a tablet.
			String deviceType = get(Properties.DEVICE_TYPE, false);
			// Case-sensitive substring test, e.g. "tablet,nosdcard" gives true, while "default" or
			// "Tablet" give false.
			boolean res = deviceType.contains("tablet");
			FTLUtil.log_d(CLASS_NAME, "isTablet", res + "");
			return res;
		}
	}


	/**
	 * Path constants for device nodes and files, plus file helpers built on java.io. The readers
	 * differ: readNsyncContinuous joins all lines with newlines, readAllLine joins them with
	 * spaces, and the read, readFromPath and readVal variants use the first line only.
	 */
	public static class Kernel {

		/**
		 * Matches read(path, int), which logs only when logLevel > 0, so passing 0 turns its
		 * success log off.
		 */
		public static final int     LOG_LEVEL_NEVER_SHOW        = 0;
		// sys/class file paths

		public static final String  FRONT_CAM_FW                = "/sys/class/camera/front/front_camfw";
		public static final String  REAR_CAM_FW                 = "/sys/class/camera/rear/rear_camfw";
		public static final String  MFC_CHARGE_UNO_CONTROL      = "/sys/class/power_supply/battery/charge_uno_control";
		public static final String  WIRELESS_CHARGING_TX_ENABLE = "/sys/class/power_supply/battery/wc_tx_en";

		public static final String  WIRELESS_CHARGING_TX_VOUT = "/sys/class/power_supply/battery/wc_tx_vout";

		public static final String  MUIC_MODE                   = "/sys/class/sec/switch/muic_mode";
		public static final String  JIG_CONNECTION_CHECK        = "/sys/class/sec/switch/attached_dev";
		public static final String  CABLE_DETECT_UB             = "/sys/class/lcd/panel/conn_det";
		public static final String  CABLE_DETECT_SUB_UB         = "/sys/class/lcd/panel1/conn_det";
		public static final String  CABLE_DETECT_COUNT_LOWERPBA = "/efs/FactoryApp/cable_detect_count_lowerpba";
		public static final String  CABLE_DETECT_COUNT_SUBPBA   = "/efs/FactoryApp/cable_detect_count_subpba";
		public static final String  CABLE_DETECT_COUNT_MAINDIGI = "/efs/FactoryApp/cable_detect_count_maindigi";
		public static final String  CABLE_DETECT_COUNT_SUBDIGI  = "/efs/FactoryApp/cable_detect_count_subdigi";
		public static final String  CABLE_DETECT_COUNT_MAINBATT = "/efs/FactoryApp/cable_detect_count_mainbatt";
		public static final String  CABLE_DETECT_COUNT_SUBBATT  = "/efs/FactoryApp/cable_detect_count_subbatt";
		public static final String  CABLE_DETECT_COUNT_SUBUB    = "/efs/FactoryApp/cable_detect_count_subub";
		public static final String  CABLE_DETECT_COUNT_UPPERPBA = "/efs/FactoryApp/cable_detect_count_upperpba";
		public static final String  CABLE_DETECT_COUNT_OCTA     = "/efs/FactoryApp/cable_detect_count_octa";
		public static final String  CABLE_DETECT_COUNT_CAMERA   = "/efs/FactoryApp/cable_detect_count_camera";
		public static final String  CABLE_DETECT_COUNT_TOFCAM   = "/efs/FactoryApp/cable_detect_count_tofcam";
		public static final String  CABLE_DETECT_COUNT_TSP      = "/efs/FactoryApp/cable_detect_count_tsp";
		public static final String  PDIC_MD05_REGISTER_NODE     = "/sys/class/sec/switch/show_reg";

		public static final String  CABLE_TYPE                  = "/sys/class/sec/ccic/cable";
		public static final String  CCIC_STATE                  = "/sys/class/sec/ccic/state";
		public static final String  CCIC_LPM_MODE               = "/sys/class/sec/ccic/lpm_mode";
		public static final String  CCIC_RID                    = "/sys/class/sec/ccic/rid";
		public static final String  FAC_USB_CONTROL             = "/sys/class/sec/typec_manager/fac_usb_control";

		public static final String  CC_PIN_STATUS               = "/sys/class/sec/ccic/cc_pin_status";

		public static final String	AP_CHIP_LOT_ID				= "/sys/devices/system/chip-id/lot_id";
		public static final String	AP_CHIP_UNIQUE_ID			= "/sys/devices/system/chip-id/unique_id";

		public static final String  OCTA_CHIP_ID                = "/sys/class/lcd/panel/octa_id";
		public static final String  OCTA_CELL_ID                = "/sys/class/lcd/panel/cell_id";
		public static final String  LCD_VERSION                 = "/sys/class/lcd/panel/lcd_type";

		public static final String  REFRESH_RATE_MODE           = "/sys/class/lcd/panel/vrr";


		public static final String  PDIC_FW_BINARY              = "/sys/class/sec/ccic/src_version";
		public static final String  PDIC_FW_MODULE              = "/sys/class/sec/ccic/cur_version";

		public static final String  NAD_SUPPORT                 = "/sys/class/sec/sec_nad/nad_support";
		public static final String  NAD_VERSION                 = "/sys/class/sec/sec_nad/nad_version";
		public static final String  NADC_RESULT                 = "/sys/class/sec/sec_nad/nadc_fac_result";
		public static final String  NAD_ACAT                    = "/sys/class/sec/sec_nad/nad_acat";

		public static final String  CAMERA_REAR_MODULE_ID       = "/sys/class/camera/rear/rear_moduleid";
		public static final String  CAMERA_FRONT_MODULE_ID      = "/sys/class/camera/front/front_moduleid";
		public static final String  CAM_OIS_FW                  = "/sys/class/camera/ois/oisfw";
		public static final String  SENSOR_HUB_FW               = "/sys/class/sensors/ssp_sensor/mcu_rev";


		public static final String  TSP_CMD_NODE                = "/sys/class/sec/tsp/cmd";
		public static final String  TSP_STATUS_NODE             = "/sys/class/sec/tsp/cmd_status";
		public static final String  TSP_RESULT_NODE             = "/sys/class/sec/tsp/cmd_result";

		public static final String  IDT_OTP_FIRMWARE_VERSION      = "/sys/class/power_supply/battery/otp_firmware_ver";
		public static final String  IDT_PACKAGING_FIRMWARE_VERSION      = "/sys/class/power_supply/battery/otp_firmware_ver_bin";

		public static final String  BATTERY_CHARGE_FULL_DESIGN  = "/sys/class/power_supply/battery/charge_full_design";


		public static final String  UART_SEL                    = "/sys/class/sec/switch/uart_sel";
		public static final String  SUPPORT_MST_GPIO            = "/sys/class/mstldo/mst_drv/support";

		public static final String  RID_ADC                     = "/sys/class/sec/rid_adc/rid_adc";
		public static final String  RAW_RID_ADC                 = "/sys/class/sec/rid_adc/raw_rid_adc";

		public static final String  EMMC_NAME                   = "/sys/block/mmcblk0/device/name";
		public static final String  EMMC_CID                    = "/sys/block/mmcblk0/device/cid";
		public static final String  EMMC_FW_VERSION             = "/sys/block/mmcblk0/device/fwdate";
		public static final String  EMMC_FW_REV                 = "/sys/block/mmcblk0/device/fwrev";
		public static final String  EMMC_MEMORY_SIZE            = "/sys/block/mmcblk0/size";

		public static final String  EMMC_UN                     = "/sys/block/mmcblk0/device/unique_number";
		public static final String  UFS_UN_PATH                 = "/sys/class/scsi_host/host0/unique_number";
		public static final String  UFS_UN_PATH_FROM_R         = "/sys/class/sec/ufs/un";

		public static final String  SUB_FPCB_TYPE               = "/proc/subfpcb_type";

		public static final String  EPEN_INSERT                 = "/sys/class/sec/sec_epen/epen_insert";
		public static final String  EPEN_FW                     = "/sys/devices/virtual/sec/sec_epen/epen_firm_version";
		public static final String  EPEN_CHECKSUM_CHECK         = "/sys/devices/virtual/sec/sec_epen/epen_checksum";
		public static final String  EPEN_CHECKSUM_RESULT        = "/sys/devices/virtual/sec/sec_epen/epen_checksum_result";
		public static final String  EPEN_BLE_CHARGING_MODE      = "/sys/class/sec/sec_epen/epen_ble_charging_mode";

		public static final String  TSK_PHONE_FW                = "/sys/class/sec/sec_touchkey/touchkey_firm_version_phone";
		public static final String  TSK_IC_FW                   = "/sys/class/sec/sec_touchkey/touchkey_firm_version_panel";

		public static final String  AVAILABLE_PIN_CHECK         = "/sys/class/sec/sec_detect_conn/available_pins";

		public static final String  SIMSLOT_COUNT               = "/proc/simslot_count";

		public static final String  DTV_CHECK                   = "/dev/isdbt";

		public static final String  EXTERNAL_MEMORY_STATUS      = "/sys/class/sec/sdcard/status";
		public static final String  USB_CONFIG_CHECK            = "/sys/class/android_usb/android0/state";

		public static final String  SCRRCD_LOGFOLDER_PATH       = "/sdcard/log/";
		/**
		 * Both the save and the dump folders derive from SCRRCD_LOGFOLDER_PATH, so changing it
		 * moves both.
		 */
		public static final String  SCRRCD_SAVE_PATH            = SCRRCD_LOGFOLDER_PATH + "scrrcd/";
		public static final String  SCRRCD_SAVE_FILENAME        = "scrrcd";

		// for scrrcd dump
		public static final String  SCRRCD_DUMP_PATH            = SCRRCD_LOGFOLDER_PATH + "scrrcddump/";
		public static final String  SCRRCD_DUMP_FILENAME        = "scrrcddump";

		// etc
		public static final String  SERIAL_NO                   = "/efs/FactoryApp/serial_no";
		public static final String  EFS_RF_CAL_DATE             = "/efs/FactoryApp/cal_date";
		public static final String  HW_PART_PROTOTYPE_SERIAL_NO = "/efs/FactoryApp/HwPartProtoTypeSerialNo";
		public static final String  FACTORY_FAILHIST            = "/efs/FactoryApp/SSFH";
		public static final String  EFS_HW_VER                  = "/efs/FactoryApp/hw_ver";
		public static final String  BLE_SPEN_ADDRESS            = "/efs/spen/blespen_addr";
		public static final String  MOUNT_POINT                 = "/proc/mounts";

		// Read test nv item
		public static final String  TEST_NV                     = "/efs/FactoryApp/test_nv";
		public static final String  FLS                         = "/efs/FactoryApp/FLS";

		public static final String  BUILD_INFO                  = "/proc/version";

		public static final String  TAG                         = "Sysfs";


		/**
		 * Syncs a file to it's storage device.
		 *
		 * @param path
		 *            Full path of file to sync.
		 */
		public static void fsync(String path) {
			// Logged before the open, so even a failed attempt leaves a trace.
			FTLUtil.log_d(CLASS_NAME, "fsync", "fsync : " + path);
			FileOutputStream fos = null;
			try {
				try {
					// Opened to append, so the file keeps what it holds.
					fos = new FileOutputStream(path, true);
					// The sync acts on the kernel file behind the descriptor, not on this stream,
					// so it flushes data earlier written by any writer. If the file did not exist,
					// this open creates it empty first.
					fos.getFD().sync(); // nsync call
				} catch (Exception e) {
					FTLUtil.log_e(e);
				}
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						FTLUtil.log_e(e);
					}
				}
			}
		}

		public static void copyFile(String src, String dst) {
			// Failures are only logged and nothing is returned, so a caller cannot tell whether
			// the copy completed.
			FTLUtil.log_d(CLASS_NAME, "copyLatestScrrcdFiles", "copy " + src + " to " + dst);
			FileInputStream in = null;
			FileOutputStream out = null;
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try {
				in = new FileInputStream(src);
				// Opened without append, so an existing dst is truncated and then overwritten, and
				// a missing one is created.
				out = new FileOutputStream(dst);
				bis = new BufferedInputStream(in);
				bos = new BufferedOutputStream(out);
				// A read can return fewer bytes than the buffer, so only len bytes are written
				// each pass. For a 2500-byte file this typically copies 1024, 1024 and 452 bytes,
				// then stops at -1.
				byte[] buf = new byte[1024];
				int len;
				while ((len = bis.read(buf, 0, buf.length)) != -1) {
					bos.write(buf, 0, len);
				}

				// The flush must come before the sync. Bytes still held in the
				// BufferedOutputStream are not yet in the file, and the sync would not cover them.
				bos.flush();
				out.getFD().sync();        // nsync call
			} catch (IOException e) {
				FTLUtil.log_e(e);
			} finally {
				// Closing bis and bos also closes in and out, and closing a file stream again has
				// no effect. All four closes share one try, so an exception from one skips those
				// after it.
				try {
					if (bis != null) {
						bis.close();
					}
					if (bos != null) {
						bos.close();
					}
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					FTLUtil.log_e(e);
				}
			}
		}

		/**
		 * Reads all lines of a file joined by line breaks, trimmed.
		 *
		 * @param path
		 * @return String value
		 */
		public static String readNsyncContinuous(String path, boolean log) {
			// Every line is prefixed with "\n" and the result is trimmed, e.g. a file "a\nb\n"
			// builds "\na\nb" and returns "a\nb". A missing or unreadable file returns "", or
			// whatever lines were read before the failure.
			String value = "";
			BufferedReader br = null;
			// A null path or "Unknown" in any case returns "" without touching the disk. This lets
			// an unset path property pass straight in.
			if (path == null || Properties.PROPERTIES_DEFAULT_STRING.equalsIgnoreCase(path)) {
				return value;
			}

			try {
				try {
					br = new BufferedReader(new FileReader(path));
					if (br != null) {
						String line = br.readLine();
						while (line != null) {
							value += "\n" + line;
							line = br.readLine();
						}

						if (value != null) {
							value = value.trim();
						}
					}
				} catch(Exception e) {
					FTLUtil.log_e(e);
				}
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						FTLUtil.log_e(e);
					}
				}
			}
			// The log flag controls only this success line. Read failures are logged regardless.
			if (log == true) {
				FTLUtil.log_d(CLASS_NAME, "Kernel.readAllLine", "path=" + path + ", value=" + value);
			}

			return value;
		}

		/**
		 * Reads all lines of a file joined by spaces, trimmed.
		 *
		 * @param path
		 * @return String value
		 */
		public static String readAllLine(String path, boolean log) {
			// Lines are joined with single spaces and the ends trimmed, e.g. "1\n2\n" builds " 1
			// 2" and returns "1 2". Whitespace inside a line is kept.
			String value = "";
			BufferedReader br = null;
			// Same guard as readNsyncContinuous: null or "Unknown" returns "" with no file access.
			if (path == null || Properties.PROPERTIES_DEFAULT_STRING.equalsIgnoreCase(path)) {
				return value;
			}

			try {
				try {
					br = new BufferedReader(new FileReader(path));

					if (br != null) {
						String line = br.readLine();
						while (line != null) {
							value += " " + line;
							line = br.readLine();
						}

						if (value != null) {
							value = value.trim();
						}
					}
				} catch (Exception e) {
					FTLUtil.log_e(e);
				}
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						FTLUtil.log_e(e);
					}
				}
			}

			if (log == true) {
				FTLUtil.log_d(CLASS_NAME, "Kernel.readAllLine", "path=" + path + ", value=" + value);
			}

			return value;
		}

		/**
		 * Reads the content of a file.
		 *
		 * @return String value
		 */
		public static String read(String path, boolean log) {
			// Returns only the first line, trimmed. The result is null when the path is rejected,
			// the file is empty, or opening or reading fails, so callers must check for null.
			String value = null;

			BufferedReader br = null;

			if (path == null || Properties.PROPERTIES_DEFAULT_STRING.equalsIgnoreCase(path)) {
				return value;
			}

			try {
				try {
					br = new BufferedReader(new FileReader(path));

					if (br != null) {
						value = br.readLine();
						if (value != null) {
							value = value.trim();
						}
					}
				} catch (Exception e) {
					// Unlike the other readers, this one also hands the log flag to FTLUtil.log_e
					// along with the exception.
					FTLUtil.log_e(e, log);
				}
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						FTLUtil.log_e(e);
					}
				}
			}

			if (log) {
				FTLUtil.log_d(CLASS_NAME, "Kernel.read", "path=" + path + ", value=" + value);
			}
			return value;
		}

		/**
		 * Reads the content of a file.
		 *
		 * @return String value
		 */
		public static String read(String path, int logLevel) {
			// There is no null or "Unknown" guard here. A null path makes FileReader throw, which
			// is caught and gives null. "Unknown" is opened as a relative file name and normally
			// fails the same way.
			String value = null;

			BufferedReader br = null;
			try {
				try {
					br = new BufferedReader(new FileReader(path));

					if (br != null) {
						value = br.readLine();
						if (value != null) {
							value = value.trim();
						}
					}
				} catch (Exception e) {
					FTLUtil.log_e(e);
				}
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						FTLUtil.log_e(e);
					}
				}
			}

			// Logs only for logLevel above 0, so LOG_LEVEL_NEVER_SHOW suppresses it. Failures are
			// always logged.
			if ( logLevel > 0) {
				FTLUtil.log_d(CLASS_NAME, "Kernel.read", "path=" + path + ", value=" + value);
			}
			return value;
		}


		/**
		 * Reads the content of a file.
		 *
		 * @return String value
		 */
		public static String readFromPath(String path, boolean log) {
			// Behaves like read(path, boolean), except that failures are logged without the log
			// flag.
			String value = null;

			BufferedReader br = null;
			if (path == null || Properties.PROPERTIES_DEFAULT_STRING.equalsIgnoreCase(path)) {
				return value;
			}

			try {
				try {
					br = new BufferedReader(new FileReader(path));

					if (br != null) {
						value = br.readLine();
						if (value != null) {
							value = value.trim();
						}
					}
				} catch (Exception e) {
					FTLUtil.log_e(e);
				}
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						FTLUtil.log_e(e);
					}
				}
			}

			if (log) {
				FTLUtil.log_d(CLASS_NAME, "Kernel.read", "path=" + path + ", value=" + value);
			}
			return value;
		}

		/**
		 * Reads the content of a file.
		 *
		 * @return String value
		 */
		public static String read(String path) {
			// Logging is on by default for this overload.
			return read(path, true);
		}



		public static int readVal(String path) {
			BufferedReader br = null;

			// Stays 0 when the file is missing or empty or the text is not a decimal int, e.g. "
			// 42 " gives 42, while "0x1A", "3.5" or "" give 0.
			int retVal = 0;
			try {
				try {
					br = new BufferedReader(new FileReader(path));
					String value = br.readLine();
					if (value != null) {
						value = value.trim();
						retVal = Integer.parseInt(value);
					}
				} catch (Exception e) {
					FTLUtil.log_e(e);
				}
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						FTLUtil.log_e(e);
					}
				}
			}
			// Always logged, and there is no path guard, so "Unknown" is attempted as a file name
			// and gives 0.
			FTLUtil.log_d(CLASS_NAME, "Kernel.readVal", "path=" + path + ", retVal=" + retVal);
			return retVal;
		}

		/**
		 * Writes a content to a file.
		 *
		 * @param path
		 * @param value
		 * @return boolean
		 */
		public static boolean write(String path, String value) {
			// FileWriter without append truncates or creates the file. A null value makes write
			// throw, which is caught, so the result is false.
			FTLUtil.log_d(CLASS_NAME, "Kernel.write start", "path=" + path + ", value=" + value);
			boolean res = false;
			FileWriter fw = null;
			try {
				try {
					fw = new FileWriter(path);
					fw.write(value);

					// Set once the text is handed to the writer, but the writer may still hold it
					// in a buffer until close.
					res = true;
				} catch (Exception e) {
					FTLUtil.log_e(e);
				}
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						// A failed close means buffered text may never have reached the file, so
						// success is withdrawn.
						res = false;
						FTLUtil.log_e(e);
					}
				}
			}

			FTLUtil.log_d(CLASS_NAME, "Kernel.write end", "path=" + path + ", value=" + value);
			return res;
		}


		/**
		 *
		 * /description : Writes a content to a file.
		 * @param path
		 * @param value
		 * @return boolean
		 */
		public static boolean write(String path, byte[] value) {
			// A null array returns false before the file is opened, so existing contents stay
			// untouched.
			boolean res = false;
			if (value == null) {
				return false;
			}
			try {
				FileOutputStream fOut = new FileOutputStream(path);
				fOut.write(value);
				fOut.flush();
				fOut.close();
				// True only after write, flush and close all succeed, because any exception skips
				// this line.
				res = true;
			} catch (Exception e) {
				FTLUtil.log_e(e);
			}
			// Arrays.toString logs the bytes as numbers, e.g. the text "1\n" appears as [49, 10].
			FTLUtil.log_d(CLASS_NAME, "Kernel.write", "path=" + path + ", value=" + ((value == null) ? "null" : Arrays.toString(value)));
			return res;
		}

		/**
		 *
		 * /description : Writes a content to a file.
		 * @param path
		 * @param value
		 * @return boolean
		 */
		public static boolean writeToPath(String path, byte[] value) {
			// Same steps and results as write(String, byte[]), including the early false for null.
			boolean res = false;
			if (value == null) {
				return false;
			}
			try {
				FileOutputStream fOut = new FileOutputStream(path);
				fOut.write(value);
				fOut.flush();
				fOut.close();
				res = true;
			} catch (Exception e) {
				FTLUtil.log_e(e);
			}
			FTLUtil.log_d(CLASS_NAME, "Kernel.write", "path=" + path + ", value=" + ((value == null) ? "null" : Arrays.toString(value)));
			return res;
		}

		/**
		 * Writes a content to a file.
		 *
		 * @param path
		 * @param value
		 * @return boolean
		 */
		public static boolean writeToPath(String path, String value) {
			// Same truncate, write and close sequence as write(String, String). A failed close
			// flips the result to false, and only the log label differs.
			FTLUtil.log_d(CLASS_NAME, "Kernel.writeToPath start", "path=" + path + ", value=" + value);
			boolean res = false;
			FileWriter fw = null;
			try {
				try {
					fw = new FileWriter(path);
					fw.write(value);

					res = true;
				} catch (Exception e) {
					FTLUtil.log_e(e);
				}
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						res = false;
						FTLUtil.log_e(e);
					}
				}
			}

			FTLUtil.log_d(CLASS_NAME, "Kernel.writeToPath end", "path=" + path + ", value=" + value);
			return res;
		}

		/**
		 * Writes content to an existing file at the given offset.
		 *
		 */
		public static boolean writeToFile(String filePath, long offset, String content) {

			// Changes bytes in place without truncating, e.g. a file "ABCDEF" with offset 2 and
			// content "xy" becomes "ABxyEF". Text is encoded with the platform default charset.
			File file = new File(filePath);

			FTLUtil.log_d(CLASS_NAME, "Kernel.writeToFile start", "path=" + filePath + ", offset=" + offset + ", value=" + content);

			// Requires an existing file. Unlike the other writers, this one never creates one.
			if (file.exists() == false) {
				FTLUtil.log_d(CLASS_NAME, "Kernel.writeToFile", "path=[" + filePath + "] is not found");
				return false;
			}

			try {
				RandomAccessFile raf = null;

				try {
					raf = new RandomAccessFile(new File(filePath), "rw");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				}

				// An offset past the current end grows the file when content is written there. A
				// negative offset makes seek throw an IOException, which returns false.
				raf.seek(offset);
				raf.write(content.getBytes());

				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			FTLUtil.log_d(CLASS_NAME, "Kernel.writeToFile end", "path=" + filePath + ", offset=" + offset + ", value=" + content);
			return true;
		}

		/**
		 * Writes a content to a file. Nsync call.
		 *
		 * @param path
		 * @param value
		 * @return boolean
		 */
		public static boolean writeNsync(String path, String value) {
			// Rejecting null before opening keeps an existing file from being truncated to empty.
			if (value == null) {
				FTLUtil.log_w(CLASS_NAME, "Kernel.writeNsync", "value=null");
				return false;
			}

			boolean res = false;
			FileOutputStream fos = null;
			// Encoded with the platform default charset, the same as writeToFile.
			byte[] vb = value.getBytes();

			try {
				try {
					fos = new FileOutputStream(path);
					fos.write(vb);
					// Flush, then sync, so true is returned only after the bytes have been pushed
					// to the storage device. A failed close afterwards still turns the result to
					// false.
					fos.flush();
					fos.getFD().sync();        // nsync call
					res = true;
				} catch (Exception e) {
					FTLUtil.log_e(e);
				}
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						res = false;
						FTLUtil.log_e(e);
					}
				}
			}

			FTLUtil.log_d(CLASS_NAME, "Kernel.writeNsync", "path=" + path + ", value=" + value + "res=" + res);
			return res;
		}


		/**
		 * Checks whether the file is exist.
		 *
		 * @param path
		 * @return boolean
		 */
		public static boolean isExistFile(String path) {
			// A null path returns false without logging. Any other path is checked and logged.
			boolean res = false;
			File f;
			if (path != null) {
				f = new File(path);
				res = f.exists();
				FTLUtil.log_d(CLASS_NAME, "Kernel.isExistFile", "path=" + path + ", exist=" + res);
				return res;
			}
			return false;
		}


		/**
		 * Delete a directory and .dir contents.
		 *
		 * @param path
		 * @return boolean
		 */
		public static boolean deleteDir(String path) {
			// Deletes depth-first, with files removed directly and subdirectories by recursion.
			// The path must name an existing, listable directory: otherwise listFiles returns null
			// and the loop throws NullPointerException, which nothing here catches.
			File dir = new File(path);

			File[] files = dir.listFiles();

			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file.getPath());
				} else {
					FTLUtil.log_d(CLASS_NAME, "Kernel.deleteDir", "path=" + file.getPath());
					file.delete();
				}
			}

			FTLUtil.log_d(CLASS_NAME, "Kernel.deleteDir", "path=" + dir.getPath());
			// Per-entry delete results are ignored. If any entry survives, this final delete of
			// the non-empty directory returns false, so the result reports only whether the top
			// directory is gone.
			return dir.delete();
		}

		/**
		 * Delete the file from the path.
		 *
		 * @param path
		 * @return boolean
		 */
		public static boolean deleteFile(String path) {
			File f = new File(path);
			// File.delete returns false for a missing path and for a non-empty directory. No
			// exception is raised for either.
			boolean res = f.delete();
			FTLUtil.log_d(CLASS_NAME, "Kernel.deleteFile", "path=" + path + ", delete=" + res);
			return res;
		}

		/**
		 * Get File Length
		 *
		 * @param path
		 * @return long
		 */
		public static long getFileLength(String path) {
			File f = new File(path);
			// File.length returns 0 for a missing file, so 0 does not tell a missing file from an
			// empty one.
			return f.length();
		}

		/**
		 * Generate directories.
		 *
		 * @param path
		 * @return boolean
		 */
		public static boolean mkdirs(String path) {
			// Null or empty paths return false without touching the file system.
			if (path == null || path.length() <= 0) {
				return false;
			}

			File dirPath = new File(path);
			boolean res = false;
			// mkdirs creates any missing parents. An existing path counts as success, even if it
			// is a regular file, and is logged through log_e.
			if (dirPath.exists() == false) {
				res = dirPath.mkdirs();
			} else {
				FTLUtil.log_e(CLASS_NAME, "mkdirs", path + " already exist");
				res = true;
			}

			return res;
		}


		public static boolean setPermission(String path, boolean ownerOnlyExecutable,
											boolean permOnlyExecutable,
											boolean ownerOnlyWritable,
											boolean permOnlyWritable,
											boolean ownerOnlyReadable,
											boolean permOnlyReadable) {
			// In each pair the first flag is the permission passed to File.setExecutable,
			// setWritable or setReadable, and the second is its owner-only argument. So
			// (true,false, true,true, true,false) makes the file executable and readable for
			// everyone and writable by the owner only.
			File f = new File(path);

			boolean res = false;

			if (f.exists()) {
				f.setExecutable(ownerOnlyExecutable, permOnlyExecutable);
				f.setWritable(ownerOnlyWritable, permOnlyWritable);
				f.setReadable(ownerOnlyReadable, permOnlyReadable);
				// The three setter results are ignored, so true only means the file existed, not
				// that every permission changed.
				res = true;
			} else {
				FTLUtil.log_e(CLASS_NAME, "setPermission", "File not found : " + path);
			}

			return res;
		}

	}
}
