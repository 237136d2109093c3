/*
 * Classifies paths by extension into type strings, maps those strings to list icons, and works out
 * read, write and execute access to a MyFile from its ls-style permission string. getFileType
 * feeds getIcon: each type getFileType can return selects a drawable, and tags it never returns,
 * such as TYPE_DEFAULT or TYPE_FILE, fall to the launcher icon. checkFilePermission first calls
 * setGroups, which fills the shared static GROUPS list once from the shell's groups command, then
 * matches the file's owner and group against it and ORs the matching permission bits into a
 * three-slot array.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.MyFile;
import com.samsung.android.FactoryTestLauncher.addons.Shell.Shell;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.ArrayList;

public class FileUtils {
    private static final String CLASS_NAME = "FileUtils";

    public static final int NO_FILES = -1;
    public static final int EXIST_FILES = 1;

    /**
     * Slots of the array returned by checkFilePermission.
     */
    public static final int READ_PERMISSION = 0;
    public static final int WRITE_PERMISSION = 1;
    public static final int EXECUTE_PERMISSION = 2;

    /**
     * Mode codes take the values 3 to 11; FROM_MYFILESLV_RENEWAL_PATHINDICATOR is 2, the same
     * value as EXECUTE_PERMISSION.
     */
    public static final int MYFILES_MODE_NORMAL = 3;
    public static final int MYFILES_MODE_OPEN_PATH = 4;
    public static final int MYFILES_MODE_FILE_COPY = 5;
    public static final int MYFILES_MODE_FILE_REMOVE = 6;
    public static final int MYFILES_MODE_FILE_RENAME = 7;
    public static final int MYFILES_MODE_FILE_NEW_FILE = 8;
    public static final int MYFILES_MODE_FILE_NEW_FOLDER = 9;
    public static final int MYFILES_MODE_OPEN_PROPERTY_VIEWER = 10;
    public static final int MYFILES_MODE_FILE_FUNCTION_DONE = 11;
    public static final int FROM_MYFILESLV_RENEWAL_PATHINDICATOR = 2;

    /**
     * Each type tag's value is its own constant name; getIcon compares tags with equals,
     * case-sensitively.
     */
    public static final String TYPE_DIR				= "TYPE_DIR";
    public static final String TYPE_LINK            = "TYPE_LINK";
    public static final String TYPE_NO_EXTENSION	= "TYPE_NO_EXTENSION";
    public static final String TYPE_PNG				= "TYPE_PNG";
    public static final String TYPE_JPG				= "TYPE_JPG";
    public static final String TYPE_BMP				= "TYPE_BMP";
    public static final String TYPE_PDF				= "TYPE_PDF";
    public static final String TYPE_TXT				= "TYPE_TXT";
    public static final String TYPE_VIDEO			= "TYPE_VIDEO";
    public static final String TYPE_HWP				= "TYPE_HWP";
    public static final String TYPE_ZIP				= "TYPE_ZIP";
    public static final String TYPE_APK				= "TYPE_APK";
    public static final String TYPE_AUDIO			= "TYPE_AUDIO";
    public static final String TYPE_XLS				= "TYPE_XLS";
    public static final String TYPE_ETC				= "TYPE_ETC";
    public static final String TYPE_GZ				= "TYPE_GZ";

    public static final String TYPE_DEFAULT			= "TYPE_DEFAULT";
    public static final String TYPE_FILE            = "TYPE_FILE";
    public static final String TYPE_SOCKET          = "TYPE_SOCKET";

    /**
     * Resolved once, when the class is loaded, as an absolute path.
     */
    public static final String EXTERNEL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Cached group names, null until the first checkFilePermission call and reused by every later
     * call.
     */
    private static ArrayList<String> GROUPS;

    /**
     * Only the text after the last dot decides the type, compared case-insensitively, so
     * "photo.JPG" gives TYPE_JPG and "notes.log" gives TYPE_TXT; extensions with no branch give
     * TYPE_ETC.
     */
    public static String getFileType(String filePath) {
        // setup default file type
        String fileType = TYPE_PNG;

        // lastIndexOf gives -1 when there is no dot, so the index becomes 0 and the extension is
        // empty, as it is for a dot in a folder's name ("a.d/b"). For "a/b.tar.gz" the last dot
        // is at 7, the index is 8 and ext is "gz".
        int fileExtIdx = filePath.lastIndexOf(".") + 1;
        String ext = (fileExtIdx == 0 || fileExtIdx <= filePath.lastIndexOf("/")) ? ""
                : filePath.substring(fileExtIdx);

        // An empty extension returns at once, so files without one never reach the chain below.
        if (ext == null || "".equals(ext)) {
            fileType = TYPE_NO_EXTENSION;
            return fileType;
        }
        if ("png".equalsIgnoreCase(ext) || "".equalsIgnoreCase(ext)) {
            fileType = TYPE_PNG;
        }
        else if ("jpg".equalsIgnoreCase(ext)) {
            fileType = TYPE_JPG;
        }
        else if ("bmp".equalsIgnoreCase(ext)) {
            fileType = TYPE_BMP;
        }
        else if ("pdf".equalsIgnoreCase(ext)) {
            fileType = TYPE_PDF;
        }
        else if ("txt".equalsIgnoreCase(ext) || "log".equalsIgnoreCase(ext)) {
            fileType = TYPE_TXT;
        }
        else if ("avi".equalsIgnoreCase(ext) ||
                "mp4".equalsIgnoreCase(ext)) {
            fileType = TYPE_VIDEO;
        }
        else if ("hwp".equalsIgnoreCase(ext)) {
            fileType = TYPE_HWP;
        }
        else if ("zip".equalsIgnoreCase(ext)) {
            fileType = TYPE_ZIP;
        }
        else if ("apk".equalsIgnoreCase(ext)) {
            fileType = TYPE_APK;
        }
        else if ("mp3".equalsIgnoreCase(ext)) {
            fileType = TYPE_AUDIO;
        }
        else if ("xls".equalsIgnoreCase(ext)) {
            fileType = TYPE_XLS;
        }
        else if ("gz".equalsIgnoreCase(ext)) {
            fileType = TYPE_GZ;
        }
        else {
            fileType = TYPE_ETC;
        }
        return fileType;
    }

    /**
     * Loads a drawable from the context's resources on each call; TYPE_DEFAULT and any tag without
     * its own branch, such as TYPE_FILE or TYPE_SOCKET, get the launcher icon.
     */
    public static Drawable getIcon(Context context, String fileType) {
        if (TYPE_DEFAULT.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.ic_launcher);
        } else if (TYPE_DIR.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_icon_folder_item);
        } else if (TYPE_PNG.equals(fileType) ||
                TYPE_JPG.equals(fileType) ||
                TYPE_BMP.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_icon_image);
        } else if (TYPE_HWP.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_file_hwp);
        } else if (TYPE_APK.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_file_apk);
        } else if (TYPE_VIDEO.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_icon_video);
        } else if (TYPE_AUDIO.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_icon_audio);
        } else if (TYPE_ETC.equals(fileType) ||
                TYPE_NO_EXTENSION.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_icon_etc);
        } else if (TYPE_PDF.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_file_pdf);
        } else if (TYPE_ZIP.equals(fileType) ||
                TYPE_GZ.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_icon_file_zip);
        } else if (TYPE_TXT.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_file_txt);
        } else if (TYPE_XLS.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_file_xls);
        } else if (TYPE_LINK.equals(fileType)) {
            return context.getResources().getDrawable(R.drawable.myfiles_icon_link);
        } else {
            return context.getResources().getDrawable(R.drawable.ic_launcher);
        }
    }

    /**
     * Runs the shell groups command only while GROUPS is null, keeping the first output line split
     * on single spaces as the group list.
     */
    private static void setGroups() {
        if (GROUPS == null) {
            String[] cmd = Shell.getInstance().shell("groups");
            int groupsIndex = 0;
            // GROUPS is assigned before the output is parsed, so if parsing throws, later calls
            // find a non-null list and do not rerun the command.
            GROUPS = new ArrayList<String>();
            String[] groupLists = cmd[groupsIndex].trim().split(" ");
            if (groupLists != null) {
                for (int i = 0; i < groupLists.length; i++) {
                    FTLUtil.log_d(CLASS_NAME, "setGroups", groupLists[i]);
                    GROUPS.add(groupLists[i]);
                }
                // Adds system and everybody to whatever the command printed, so files in either
                // group are checked against the group permission bits.
                GROUPS.add("system");
                GROUPS.add("everybody");
            }
        }
    }

    // save boolean into boolean[3]    boolean[READ_PERMISSION] and boolean[WRITE_PERMISSION] and boolean[EXECUTE_PERMISSION]
    public static boolean[] checkFilePermission(MyFile file) {
        // Expects an ls-style string such as -rwxr-x---: index 0 is the type, 1 to 3 the owner, 4
        // to 6 the group and 7 to 9 everyone; a string shorter than nine characters throws below,
        // while a missing tenth character only makes execEvery false.
        setGroups();
        boolean[] ret = new boolean[3];
        String permission = file.getPermission();
        boolean readOwner = (permission.charAt(1) == 'r');
        boolean readGroup = (permission.charAt(4) == 'r');
        boolean readEvery = (permission.charAt(7) == 'r');
        boolean writeOwner = (permission.charAt(2) == 'w');
        boolean writeGroup = (permission.charAt(5) == 'w');
        boolean writeEvery = (permission.charAt(8) == 'w');

        boolean execOwner = (permission.charAt(3) == 'x');
        boolean execGroup = (permission.charAt(6) == 'x');
        boolean execEvery = (permission.length() > 9 && permission.charAt(9) == 'x');

        // The file counts as owned only when its owner name is system, ignoring case; for any
        // other owner only the group and everyone bits apply.
        boolean isOwner = "system".equalsIgnoreCase(file.getOwnerName());
        boolean isBelongGroup = false;
        for (int i = 0; i < GROUPS.size(); i++) {
            if (file.getOwnerGroup().equalsIgnoreCase(GROUPS.get(i))) {
                isBelongGroup = true;
            }
        }
        // Bits from owner, group and everyone are ORed into the result and never cleared, so one
        // class lacking a bit cannot deny it. Example: -rw-r----- owned by root in group system
        // gives read true, write false and execute false, since only the group class applies.
        if (isOwner) {
            if (readOwner) ret[READ_PERMISSION] = true;
            if (writeOwner) ret[WRITE_PERMISSION] = true;
            if (execOwner) ret[EXECUTE_PERMISSION] = true;
        }

        if (isBelongGroup) {
            if (readGroup) ret[READ_PERMISSION] = true;
            if (writeGroup) ret[WRITE_PERMISSION] = true;
            if (execGroup) ret[EXECUTE_PERMISSION] = true;
        }

        if (readEvery) ret[READ_PERMISSION] = true;
        if (writeEvery) ret[WRITE_PERMISSION] = true;
        if (execEvery) ret[EXECUTE_PERMISSION] = true;
        return ret;
    }
}
