/*
 * Parses one row of a long-format file listing, already split into fields, into name, type, owner,
 * size, time, path, permissions and link target. The constructor first repairs device rows and
 * then fills the fields in an order the setters depend on. The name comes first because
 * getFileType uses it for regular files, the type is set before setSize and setLinkPath read it,
 * and the link target is resolved last. Permission flags come from FileUtils.checkFilePermission
 * applied to the partly built object.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles;

import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.FileUtils;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class MyFile {
    private final String CLASS_NAME = "MyFile";
    private String mStrFileName;
    private String mStrOwnerGroup;
    private String mStrOwnerName;
    private String mStrPath;
    private String mStrType;
    private String mStrTimeOfLastModification;
    private String mStrPermission;
    private String mStrLinkPath;
    private int mnLinkCount;
    private int mnSize;
    /**
     * Read, write and execute flags, addressed by the FileUtils index constants; all false until
     * setPermission replaces the array.
     */
    private boolean[] mPermissions = new boolean[3];

    public MyFile(String[] element, String rootPath) {
        if (element[4].endsWith(",")) {
            // A character or block device lists "major, minor" where a size stands, one field
            // more: it counts as size 0, and the fields after it line up again.
            String[] fields = new String[element.length - 1];
            System.arraycopy(element, 0, fields, 0, 4);
            fields[4] = "0";
            // The minor number at index 5 is dropped, so a 10-field row becomes 9 fields with the
            // date at index 5.
            System.arraycopy(element, 6, fields, 5, element.length - 6);
            element = fields;
        }
        setFileName(element);
        setType(getFileType(element[0].charAt(0)));
        setLinkCount(element[1]);
        setOwnerName(element[2]);
        setOwnerGroup(element[3]);
        setTimeOfLastModification(element[5] + " " + element[6]);
        setSize(element[4]);
        // For a link, the name still holds " -> target", so the path built from it does too.
        setPath(rootPath, getFileName());
        setPermission(element[0]);
        setLinkPath(rootPath);
    }

    public void setLinkPath(String rootPath) {
        // Name fields are joined with spaces, so "a", "->", "b" become "a -> b", and the
        // target starts right after " -> ".
        int idx = getFileName().indexOf(" -> ");
        if ("TYPE_LINK".equals(getType()) && idx != -1) {
            String strLinkTarget = getFileName().substring(idx + 4);
            // Each leading "../" removes one component from rootPath. Example: root "/system/bin"
            // with "../lib/x" gives "/system/lib/x"; root "/a" with "../b" leaves rootPath empty,
            // and the else branch yields "/b".
            while (strLinkTarget.startsWith("../")) {
                strLinkTarget = strLinkTarget.substring(3);
                rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
            }
            // Absolute targets are stored as they are; under root "/", a relative target is stored
            // without a leading slash.
            if ("/".equals(rootPath) || strLinkTarget.startsWith("/")) {
                this.mStrLinkPath = strLinkTarget;
            } else {
                this.mStrLinkPath = rootPath + "/" + strLinkTarget;
            }
            FTLUtil.log_d(CLASS_NAME, "setLinkPath", "full link path : " + mStrLinkPath);
        }
    }

    /**
     * Null unless the row was a link whose name contains " -> ".
     */
    public String getLinkPath() {
        return this.mStrLinkPath;
    }

    public void setLinkCount(String linkCount) {
        // Integer.parseInt throws NumberFormatException if field 1 is not a number.
        this.mnLinkCount = Integer.parseInt(linkCount);
    }

    public void setTimeOfLastModification(String timeOfLastModification) {
        this.mStrTimeOfLastModification = timeOfLastModification;
    }

    public String getTimeOfLastModification() {
        return this.mStrTimeOfLastModification;
    }

    public void setPermission(String strPermission) {
        this.mStrPermission = strPermission;
        this.mPermissions = FileUtils.checkFilePermission(this);
    }

    public String getPermission() {
        return this.mStrPermission;
    }

    public boolean hasReadPermission() {
        return this.mPermissions[FileUtils.READ_PERMISSION];
    }

    public boolean hasWritePermission() {
        return this.mPermissions[FileUtils.WRITE_PERMISSION];
    }

    public boolean hasExecutePermission() {
        return this.mPermissions[FileUtils.EXECUTE_PERMISSION];
    }

    public void setOwnerName(String ownerName) {
        this.mStrOwnerName = ownerName;
    }

    public String getOwnerName() {
        return this.mStrOwnerName;
    }

    public void setOwnerGroup(String ownerGroup) {
        this.mStrOwnerGroup = ownerGroup;
    }

    public String getOwnerGroup() {
        return this.mStrOwnerGroup;
    }

    public void setFileName(String[] strings) {
        // The name is fields 7 onward joined with single spaces, with newlines removed.
        if (strings.length > 7) {
            this.mStrFileName = "";
            for (int i = 7; i < strings.length; i++) {
                this.mStrFileName += (i > 7 ? " " : "") + strings[i];
            }
        }
        this.mStrFileName = this.mStrFileName.replaceAll("\n", "");
    }

    public String getFileName() {
        return this.mStrFileName;
    }

    public void setSize(String size) {
        // Directories store 0 whatever field 4 holds; every other type needs a numeric size field.
        if (getType() == "TYPE_DIR") {
            this.mnSize = 0;
        } else {
            this.mnSize = Integer.parseInt(size);
        }
    }

    public String getSize() {
        if ("TYPE_DIR".equalsIgnoreCase(this.mStrType)) {
            // On common Unix filesystems a directory's link count is 2 plus its number of
            // subdirectories, so 5 links shows as "3".
            return "" + (this.mnLinkCount - 2);
        }
        return "" + this.mnSize;
    }

    public String getSizeWithUnit() {
        if ("TYPE_DIR".equalsIgnoreCase(this.mStrType)) {
            return "";
        }
        // A plain byte count, e.g. 1024 becomes "1024 B".
        return this.mnSize + " B";
    }

    public void setPath(String rootPath, String fileName) {
        // Examples: root "/" and name "etc" give "/etc"; root "/data" and name "x" give "/data/x";
        // a name equal to the root keeps the root.
        if (fileName.equals(rootPath)) {
            this.mStrPath = rootPath;
        } else if ("/".equals(rootPath)) {
            this.mStrPath = rootPath + fileName;
        } else {
            this.mStrPath = rootPath + "/" + fileName;
        }
    }

    public String getPath() {
        return this.mStrPath;
    }

    public void setType(String type) {
        this.mStrType = type;
    }

    public String getType() {
        return this.mStrType;
    }

    /**
     * Maps the first mode character of the row; regular files ('-') get a finer type from their
     * name via FileUtils, and other characters such as 'c' or 'b' fall to TYPE_DEFAULT.
     */
    private String getFileType(char c) {
        switch (c) {
            case 'd':
                return "TYPE_DIR";
            case 'l':
                return "TYPE_LINK";
            case 's':
                return "TYPE_SOCKET";
            case '-':
                return FileUtils.getFileType(getFileName());
            default:
                return "TYPE_DEFAULT";
        }
    }
}
