/*
 * Gives the factory tests a single shared object for device hardware: storage volumes, the
 * vibrator, the current display type, EFS mounts, the external memory status node, the pen insert
 * node and media scanning. setStorageVolumeState rescans StorageManager on each call, sorts
 * volumes into three static slots and returns the requested slot's state, and isMountedStorage is
 * built on top of it. The display type is a static field that the constructor seeds from the
 * configuration and that setCurrentDisplay updates later. refreshMediaScanner picks a scan path by
 * SDK level.
 */
package com.samsung.android.FactoryTestLauncher.modules;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class ModuleDevice {

    private static final String CLASS_NAME = "ModuleDevice";
    /**
     * Only instance(Context) sets this, and only on its first call.
     */
    private static ModuleDevice mModuleDevice = null;
    private Context context = null;
    private Vibrator mVibrator;
    private StorageManager mStorageManager = null;
    /**
     * These are static. Each scan clears them first, so a volume that an earlier scan found and
     * that is gone, or no longer mounted, is not reported again.
     */
    private static StorageVolume mInternalSDStorageVolume;
    private static StorageVolume mExternalSDStorageVolume;
    private static StorageVolume mUSBStorageVolume;
    /**
     * Static, and stays 0 until the constructor or setCurrentDisplay stores a value.
     */
    private static int mnCurDisplayType;

    /**
     * These are the argument values that setStorageVolumeState and isMountedStorage accept; any
     * other value makes them report null or false.
     */
    public static final int TYPE_INTERNAL_STORAGE = 0;
    public static final int TYPE_EXTERNAL_STORAGE = 1;
    public static final int TYPE_USB_STORAGE = 2;

    /*private constructor */
    private ModuleDevice(Context context) {
        FTLUtil.log_i(CLASS_NAME, "ModuleDevice", "Create ModuleDevice");
        this.context = context;
        mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // semDisplayDeviceType may be absent on the platform. The NoSuchFieldError is caught so
        // construction still finishes, and the display type then keeps its earlier value, 0 the
        // first time.
        try {
            setCurrentDisplay(context.getResources().getConfiguration().semDisplayDeviceType);
        } catch (NoSuchFieldError e) {
            FTLUtil.log_e(e);
        }
    }

    /**
     * Returns null and only logs when instance(Context) has not run yet.
     */
    static public synchronized ModuleDevice instance() {
        if (mModuleDevice == null) {
            FTLUtil.log_i(CLASS_NAME, "instance", "not initialize yet");
        }
        return mModuleDevice;
    }

    /**
     * The first call decides the context; later contexts are ignored.
     */
    static public ModuleDevice instance(Context context) {
        if (mModuleDevice == null) {
            mModuleDevice = new ModuleDevice(context);
        }
        return mModuleDevice;
    }

    public Vibrator getVibrator() {
        return mVibrator;
    }

    public StorageManager getStorageManager() {
        return mStorageManager;
    }

    public List<StorageVolume>  getStorogeVolumes() {
        return getStorageManager().getStorageVolumes();
    }

    /**
     * Despite its name, this method rescans and then returns the state string of the chosen
     * volume. It returns null when that type has no matching volume, the volume's path is null, or
     * the type is unknown, for example 3.
     */
    public String  setStorageVolumeState(int mStoregeType) {
        List<StorageVolume> volumes = mStorageManager.getStorageVolumes();
        int nVolumesLength = volumes.size();
        mInternalSDStorageVolume = null;
        mExternalSDStorageVolume = null;
        mUSBStorageVolume = null;

        for (int i = 0; i < nVolumesLength; i++) {
            FTLUtil.log_i(CLASS_NAME, "setStorageVolume", "getSubSystem() : " + volumes.get(i).semGetSubSystem());
            FTLUtil.log_i(CLASS_NAME, "setStorageVolume", "getPath() : " + volumes.get(i).semGetPath());
            // A volume at "/storage/Private" is skipped entirely, whatever its subsystem.
            if(!volumes.get(i).semGetPath().equals("/storage/Private")) {
                // The checks run in order: a removable "sd" volume is external, any "fuse" volume
                // is internal, and a removable "usb" volume counts only when mounted. When several
                // volumes fit one slot, the last one in the list wins.
                if (volumes.get(i).isRemovable() && volumes.get(i).semGetSubSystem().equals("sd")) {
                    mExternalSDStorageVolume = volumes.get(i);
                } else if (volumes.get(i).semGetSubSystem().equals("fuse")) {
                    mInternalSDStorageVolume = volumes.get(i);
                } else if (volumes.get(i).isRemovable() && volumes.get(i).semGetSubSystem().equals("usb")) {
                   // An unmounted USB volume is not recorded, so a USB query returns null rather
                   // than a state such as "unmounted".
                   if(volumes.get(i).getState().equals("mounted")) {
                       mUSBStorageVolume = volumes.get(i);
                   }
                }
            }
        }

        if(mStoregeType == TYPE_INTERNAL_STORAGE) {
            if (mInternalSDStorageVolume != null && mInternalSDStorageVolume.semGetPath() != null) {
                return mInternalSDStorageVolume.getState();
            }
            FTLUtil.log_i(CLASS_NAME, "setStorageVolume", "mInternalSDStorageVolume is null");
        } else if(mStoregeType == TYPE_EXTERNAL_STORAGE) {
            if (mExternalSDStorageVolume != null && mExternalSDStorageVolume.semGetPath() != null) {
                return mExternalSDStorageVolume.getState();
            }
            FTLUtil.log_i(CLASS_NAME, "setStorageVolume", "mExternalSDStorageVolume is null");
        } else if(mStoregeType == TYPE_USB_STORAGE) {
            if (mUSBStorageVolume != null && mUSBStorageVolume.semGetPath() != null) {
                return mUSBStorageVolume.getState();
            }
            FTLUtil.log_i(CLASS_NAME, "setStorageVolume", "mUSBStorageVolume is null");
        }

        return null;
    }

    /**
     * Rescans on every call and is true only when the state equals "mounted"; a null result or any
     * other state, such as "removed", gives false.
     */
    public boolean isMountedStorage(int mStoregeType) {
        boolean isMounted = false;

        String state = setStorageVolumeState(mStoregeType);
        if(state != null) {
            FTLUtil.log_i(CLASS_NAME, "isMountedStorage", "Environment.MEDIA_MOUNTED : mounted");
            FTLUtil.log_i(CLASS_NAME, "isMountedStorage", "state : " + state);
            if(state.equals("mounted")) {
                isMounted = true;
            } else {
                isMounted = false;
            }
        } else {
            isMounted = false;
            FTLUtil.log_i(CLASS_NAME, "isMountedStorage", "another error");
        }

        return isMounted;
    }

    /**
     * True only when /proc/mounts has a line containing "/efs /mnt/vendor/efs " and a line
     * containing "/sec_efs /efs ", compared in lower case. The trailing spaces stop longer mount
     * points from matching. Because of the else-if, one line can satisfy only one pattern, and the
     * loop stops at the first line where both have been seen.
     */
    public boolean isEFSMount() {
        FTLUtil.log_i(CLASS_NAME, "isEFSMount", "");
        boolean isMounted = false;
        boolean isMountedEFS = false;
        boolean isMountedSECEFS = false;

        String v[] = Support.Kernel.readNsyncContinuous("/proc/mounts", true).split("\n");

        for (int i = 0; i < v.length; i++) {
            if (v[i].toLowerCase().contains("/efs /mnt/vendor/efs ")) {
                FTLUtil.log_i(CLASS_NAME, "isEFSMount", "efs mount : "+ v[i]);
                isMountedEFS = true;
            } else if (v[i].toLowerCase().contains("/sec_efs /efs ")) {
                FTLUtil.log_i(CLASS_NAME, "isEFSMount", "sec_efs mount : "+ v[i]);
                isMountedSECEFS = true;
            }
            if(isMountedEFS && isMountedSECEFS) {
                isMounted = true;
                break;
            }
        }

        return isMounted;
    }

    public String getStatusOfExternalMemory() {
        FTLUtil.log_d(CLASS_NAME, "getStatusOfExternalMemory");
        // The node's text is returned as read, with no parsing.
        String external_state = Support.Kernel.read("/sys/class/sec/sdcard/status", false);
        return external_state;
    }

    public void refreshMediaScanner(String path) {
        FTLUtil.log_i(CLASS_NAME, "refreshMediaScanner", "path : " + path);
        File file = new File(path);
        // A path that does not exist returns early, so no scan is requested.
        if (!file.exists()) {
            FTLUtil.log_i(CLASS_NAME, "refreshMediaScanner", "path not exist");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class[] param = {
                        Context.class,
                        String[].class,
                        MediaScannerConnection.OnScanCompletedListener.class
                };
                Method method = MediaScannerConnection.class.getMethod("semScanDirectories", param);
                FTLUtil.log_d(CLASS_NAME, "request to scan");
                Object[] args = {
                        context, new String[]{file.getCanonicalPath()}, new MediaScanCompletedListner()
                };
                // The receiver is null because the method is looked up as a static one.
                method.invoke(null, args);
                FTLUtil.log_i(CLASS_NAME, "refreshMediaScanner", "request complete");
            } catch (NoSuchMethodException ex) {
                FTLUtil.log_d(CLASS_NAME, "refreshMediaScanner", "Can not find the method semScanDirectories()");
            } catch (Exception e) {
                e.printStackTrace();
                FTLUtil.log_d(CLASS_NAME, "refreshMediaScanner", "exception occured");
            }
        } else {
            try {
                String path_url = "file://" + file.getCanonicalPath();
                Intent scan_intent = new Intent("com.samsung.MEDIA_SCAN");
                scan_intent.setData(Uri.parse(path_url));
                context.sendBroadcast(scan_intent);
                FTLUtil.log_i(CLASS_NAME, "refreshMediaScanner", "request intent complete");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs completion; callers of refreshMediaScanner get no signal when the scan ends.
     */
    private class MediaScanCompletedListner implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            FTLUtil.log_d(CLASS_NAME, "onScanCompleted");
        }
    }

    public int getCurrentDisplay() {
        FTLUtil.log_d(CLASS_NAME, "getCurrentDisplay", mnCurDisplayType+"");

        return mnCurDisplayType;
    }

    /**
     * Returns true only when the value changes: with 0 stored, passing 1 stores it and returns
     * true, and passing 1 again returns false.
     */
    public boolean setCurrentDisplay(int curType) {
        boolean bChanged = false;

        FTLUtil.log_d(CLASS_NAME, "setCurrentDisplay", curType+"");

        if(mnCurDisplayType != curType){
            FTLUtil.log_d(CLASS_NAME, "setCurrentDisplay", "changed");
            mnCurDisplayType = curType;
            bChanged = true;
        } else {
            FTLUtil.log_d(CLASS_NAME, "setCurrentDisplay", "nothing to change");
        }

        return bChanged;
    }

    public boolean isEpenInserted() {
        boolean insert = false;
        // Null or empty text gives false. Only text that parses to exactly 1 counts as inserted,
        // and non-numeric text makes parseInt throw NumberFormatException, which this method does
        // not catch.
        String sPenInstalled = Support.Kernel.read("/sys/class/sec/sec_epen/epen_insert", false);
        if (sPenInstalled != null && !"".equals(sPenInstalled)) {
            if (1 == Integer.parseInt(sPenInstalled)) {
                FTLUtil.log_d(CLASS_NAME, "isEpenInserted", "insert");
                insert = true;
            } else {
                FTLUtil.log_d(CLASS_NAME, "isEpenInserted", "not insert");
            }
        }
        return insert;
    }

}
