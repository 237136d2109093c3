package com.samsung.android.FactoryTestLauncher.support;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SemSystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

public class FactoryContentResolver {
    /**
     * Single shared instance created by the first instance() call; later calls return it and
     * ignore their Context argument.
     */
    private static FactoryContentResolver mInstance;
    /**
     * Context used to obtain the ContentResolver. Every constructor call sets it, so constructing
     * an object directly replaces the one the singleton stored.
     */
    public static Context mContext;
    /**
     * Rebuilt by each query from AUTHORITY and the table name, so between calls it holds the URI
     * of the last table queried.
     */
    public static Uri CONTENT_URI = null;
    /**
     * Obtained from mContext on the first query and reused afterwards, so a later change of
     * mContext does not change the resolver already cached here.
     */
    public static ContentResolver mContentResolver = null;
    /**
     * Gate checked before any query. While it is false, Values returns an empty string or empty
     * array without touching the provider.
     */
    public static boolean mIsAvailable = false;
    public static final String AUTHORITY = "com.sec.factory.app.service.contentprovider";
    public static final String CLASS_NAME = "FactoryContentResolver";
    /**
     * Every column name sent to or read from the provider gets this prefix, so the key "id"
     * becomes the selection column "_id".
     */
    public static final String COLUMN_NAME_PREFIX = "_";

    public FactoryContentResolver(Context context){
        mContext = context;
    }

    /**
     * Synchronized so that two threads calling it at once cannot each create an instance.
     */
    public synchronized static FactoryContentResolver instance(Context context){
        if (mInstance == null) {
            mInstance = new FactoryContentResolver(context);
        }
        return mInstance;
    }

    /**
     * Typed readers built on getRowValueByColumn. The private getters treat their second argument
     * as the row id matched against "_id" and their third as the column whose cell is returned.
     * For example, getInt("TestCase", "X", "value") queries selection "_id=?" with argument "X"
     * and parses the "_value" cell.
     */
    public static class Values {
        /**
         * Boolean.parseBoolean does not throw: it gives true only for "true" in any case and false
         * for anything else, including the empty string returned when the provider is unavailable.
         * defValue therefore survives only when the lookup itself throws.
         */
        private static boolean getBoolean(String table, String column, String value, boolean defValue, boolean log) {
            boolean ret = defValue;
            try {
                String val = getRowValueById(table, column, value);
                ret = Boolean.parseBoolean(val);
                if (log){
                    FTLUtil.log_d(CLASS_NAME, "Values.getBoolean", "id=" + column + ", value=" + ret);
                }
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }
            return ret;
        }

        private static boolean getBoolean(String table, String column, String value, boolean log) {
            return getBoolean(table, column, value, false, log);
        }

        private static float getFloat(String table, String column, String value) {
            return getFloat(table, column, value, 0.0F);
        }

        /**
         * Fixes the key column to "id": the column argument is the id value to match, and the id
         * argument names the result column.
         */
        private static String getRowValueById(String tableName, String column, String id) {
            return getRowValueByColumn(tableName, "id", column, id);
        }

        private static double getDouble(String table, String column, String value) {
            return getDouble(table, column, value, 0.0d);
        }

        /**
         * An empty or non-numeric cell makes parseDouble throw; the exception is logged and
         * defValue is returned. getLong, getFloat and getInt follow the same pattern with their
         * own parsers and defaults.
         */
        private static double getDouble(String table, String column, String value, double defValue) {
            double ret = defValue;
            try {
                String val = getRowValueById(table, column, value);
                ret = Double.parseDouble(val);
                FTLUtil.log_d(CLASS_NAME, "Values.getInt", "id=" + column + ", value=" + ret);
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }
            return ret;
        }

        private static boolean getBoolean(String table, String column, String value) {
            return getBoolean(table, column, value, false, true);
        }

        /**
         * Returns the cell as is, so an empty string from an unavailable provider or unmatched row
         * is passed through. defValue replaces only a null cell or a failed lookup.
         */
        private static String getString(String table, String column, String value, String defValue, boolean log) {
            String ret = defValue;
            try {
                ret = getRowValueById(table, column, value);
                if (log){
                    FTLUtil.log_d(CLASS_NAME, "Values.getString", "id=" + column + ", value=" + ret);
                }
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }

            // A null cell is replaced here as well, so this method never returns null unless
            // defValue is null.
            if (ret == null) {
                ret = defValue;
            }

            return ret;
        }

        private static long getLong(String table, String column, String value) {
            return getLong(table, column, value, 0L);
        }

        private static long getLong(String table, String column, String value, long defValue) {
            long ret = defValue;
            try {
                String val = getRowValueById(table, column, value);
                ret = Long.parseLong(val);
                FTLUtil.log_d(CLASS_NAME, "Values.getInt", "id=" + column + ", value=" + ret);
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }
            return ret;
        }

        /**
         * The "Unknown" default is the sentinel that TestCase.getAttribute and the Kernel readers
         * compare against.
         */
        private static String getString(String table, String column, String value) {
            return getString(table, column, value, "Unknown", true);
        }

        private static float getFloat(String table, String column, String value, float defValue) {
            float ret = defValue;
            try {
                String val = getRowValueById(table, column, value);
                ret = Float.parseFloat(val);
                FTLUtil.log_d(CLASS_NAME, "Values.getInt", "id=" + column + ", value=" + ret);
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }
            return ret;
        }

        private static String getString(String table, String column, String value, boolean log) {
            return getString(table, column, value, "Unknown", log);
        }
        /**
         * Unlike the other lookups, the caller supplies the whole selection clause, including the
         * underscore prefix on column names. The "_"+column cell of every matching row is
         * collected in cursor order.
         */
        public static String[] getRowValuesByCondition(String tableName, String selection, String column) {
            ArrayList<String> values = new ArrayList<>();
            // Returns an empty array rather than null when no Context is set or the provider is
            // marked unavailable.
            if( mContext == null){
                return values.toArray(new String[values.size()]);
            }
            if(!mIsAvailable){
                return values.toArray(new String[values.size()]);
            }

            CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+tableName);
            // Caches the resolver on first use; later queries reuse it.
            if( mContentResolver == null ) mContentResolver = mContext.getContentResolver();
            // No projection, selection arguments or sort order are given, so every column comes
            // back in the provider's order. A null cursor is logged and yields an empty array.
            Cursor cursor = mContentResolver.query(CONTENT_URI, null,selection, null, null);
            if(cursor != null){
                int index = cursor.getColumnIndex(COLUMN_NAME_PREFIX+column);
                while(cursor.moveToNext()){
                    String val = cursor.getString(index);
                    values.add(val);
                }
                cursor.close();
            }else{
                FTLUtil.log_d(CLASS_NAME,"Values.getRowValuesByCondition","null!");
            }

            return values.toArray(new String[values.size()]);
        }

        /**
         * column names the key column and value the string it must equal; result names the column
         * to return. With several matching rows the loop overwrites resultText, so the last row
         * wins; no match leaves the empty string.
         */
        public static String getRowValueByColumn(String tableName, String column, String value, String result) {
            if( mContext == null) return "";
            if(!mIsAvailable) return "";

            CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+tableName);
            if( mContentResolver == null ) mContentResolver = mContext.getContentResolver();

            // The key is passed as a selection argument rather than concatenated into the clause,
            // so values containing quotes are matched literally.
            Cursor cursor = mContentResolver.query(CONTENT_URI, null,COLUMN_NAME_PREFIX+column+"=?", new String[]{String.valueOf(value)}, null);
            String resultText = "";
            if(cursor != null){
                int index = cursor.getColumnIndex(COLUMN_NAME_PREFIX+result);
                while(cursor.moveToNext()){
                    String val = cursor.getString(index);
                    resultText = val;
                }
                cursor.close();
            }else{
                FTLUtil.log_d(CLASS_NAME,"Values.getRowValueByColumn","null!");
            }
            return resultText;
        }

        private static byte getByte(String table, String column, String value) {
            return getByte(table, column, value, (byte)0);
        }

        private static int getInt(String table, String column, String value) {
            return getInt(table, column, value, 0);
        }

        private static int getInt(String table, String column, String value, int defValue) {
            int ret = defValue;
            try {
                String val = getRowValueById(table, column, value);
                ret = Integer.parseInt(val);
                FTLUtil.log_d(CLASS_NAME, "Values.getInt", "id=" + column + ", value=" + ret);
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }
            return ret;
        }

        /**
         * Parameter names differ from the other getters, but the arguments are forwarded in the
         * same positions: id is matched against "_id" and column names the result column.
         */
        private static byte getByte(String table, String id, String column, byte defValue) {
            byte ret = defValue;
            try {
                String val = getRowValueById(table, id, column);
                // parseByte accepts only decimal text in -128..127; anything else throws, and
                // defValue is returned.
                ret = Byte.parseByte(val);
                FTLUtil.log_d(CLASS_NAME, "Values.getByte", "id=" + id + ", value=" + ret);
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }
            return ret;
        }
    }

    /**
     * Rows of the TestCase table keyed by id; each getter passes the caller's id together with a
     * fixed result column.
     */
    public static class TestCase {
        private static final String TABLE = "TestCase";
        public static String getString(String column) {
            return Values.getString(TABLE, column, "value");
        }

        public static int getInt(String column) {
            return Values.getInt(TABLE, column, "value");
        }

        public static double getDouble(String column) {
            return Values.getDouble(TABLE, column, "value");
        }

        public static int getCount(String column) {
            return Values.getInt(TABLE, column, "count");
        }

        public static int getIntValue(String column) {
            return Values.getInt(TABLE, column, "intValue");
        }

        public static float getSize(String column) {
            return Values.getFloat(TABLE, column, "size");
        }

        public static String getTestName(String column) {
            return Values.getString(TABLE, column, "testname");
        }

        public static int getTestOrder(String column) {
            return Values.getInt(TABLE, column, "order");
        }

        public static String getKeyType(String column) {
            return Values.getString(TABLE, column, "keytype");
        }

        /**
         * The comparison ignores case, and the sentinels "Unknown" and "" never equal "touch", so
         * a missing key type counts as not touch.
         */
        public static boolean isTouchkey(String column) {
            String val = Values.getString(TABLE, column, "keytype");
            return val.equalsIgnoreCase("touch");
        }

        public static float getKeyTextSize(String column) {
            return Values.getFloat(TABLE, column, "size");
        }

        public static String getUnit(String column) {
            return Values.getString(TABLE, column, "unit");
        }

        public static boolean getEnabled(String column) {
            return Values.getBoolean(TABLE, column, "enable");
        }

        /**
         * Treats both sentinels as absent: "Unknown" from a null cell or failed lookup, and ""
         * from a missing row or unavailable provider. In either case defVal is returned.
         */
        public static String getAttribute(String column, String attribute, String defVal) {
            String val = Values.getString(TABLE, column, attribute);
            if (!"Unknown".equals(val) && !"".equals(val))
                return val;
            else
                return defVal;
        }

        /**
         * Expects the point cell as "x,y"; for "120,45" the split gives ["120","45"] and the
         * result is (120,45). Values.getString substitutes "Unknown" for null, so val is not null
         * here, and a missing cell reaches parseInt, whose NumberFormatException propagates to the
         * caller.
         */
        public static Point getViewPoint(String column) {
            String val = Values.getString(TABLE, column, "point");
            Point pos = new Point();
            if (val != null) {
                String cols[] = val.split(",");
                pos.x = Integer.parseInt(cols[0]);
                pos.y = Integer.parseInt(cols[1]);
            }
            return pos;
        }

        /**
         * Same "x,y" format parsed as floats, so "1.5,2" gives (1.5, 2.0).
         */
        public static PointF getViewPointF(String column) {
            String val = Values.getString(TABLE, column, "point");
            PointF pos = new PointF();
            if (val != null) {
                String cols[] = val.split(",");
                pos.x = Float.parseFloat(cols[0]);
                pos.y = Float.parseFloat(cols[1]);
            }
            return pos;
        }
    }

    /**
     * Feature table keyed by id, with every getter reading the "_value" column.
     */
    public static class Feature {
        private static final String TABLE = "Feature";
        public static boolean getBoolean(String column) {
            return Values.getBoolean(TABLE, column, "value");
        }

        public static boolean getBoolean(String column, boolean log) {
            return Values.getBoolean(TABLE, column, "value", log);
        }

        public static byte getByte(String column) {
            return Values.getByte(TABLE, column, "value");
        }

        public static String getString(String column) {
            return Values.getString(TABLE, column, "value");
        }

        public static int getInt(String column) {
            return Values.getInt(TABLE, column, "value");
        }

        public static float getFloat(String column) {
            return Values.getFloat(TABLE, column, "value");
        }

        public static double getDouble(String column) {
            return Values.getDouble(TABLE, column, "value");
        }
    }

    public static class Version {
        private static final String TABLE = "Version";
        public static String getString(String column) {
            return Values.getString(TABLE, column, "value");
        }
    }

    /**
     * The Sysfs table maps a name to a file path in its "_path" column; these methods resolve that
     * path and then read or write the file directly.
     */
    public static class Kernel {
        private static final String TABLE = "Sysfs";

        public static String getFilePath(String name) {
            return Values.getString(TABLE, name, "path");
        }
        /**
         * Reads one character and narrows it to a byte, so a file holding "1" yields 49, not 1. An
         * empty file gives read() = -1, which stays -1 as a byte, and an open failure leaves 0.
         */
        public static byte getByte(String name) {
            byte buff = 0;
            String path = null;
            path = Values.getString(TABLE, name, "path");
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(path));
                buff = (byte)in.read();
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        FTLUtil.log_e(e);
                    }
                }
            }

            FTLUtil.log_d(CLASS_NAME, "Kernel.read", "path=" + path + ", value=" + buff);
            return buff;
        }

        public static String read(String column) {
            return read(column, true);
        }

        public static String read(String column, boolean log) {
            return read(column, log, true);
        }

        /**
         * Joins every line with a single space and trims the leading one, so lines "a" and "b"
         * build " a b" and return "a b". Returns "" when the path is "Unknown", the file is empty
         * or opening fails.
         */
        public static String readAllLine(String column, boolean log) {
            String buff = "";
            String path = Values.getString(TABLE, column, "path", log);
            // Returns before opening anything when the Sysfs row has no usable path.
            if (path == null || "Unknown".equalsIgnoreCase(path))
                return buff;
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(path));
                if (in != null) {
                    while (true) {
                        String temp = in.readLine();
                        if (temp == null){
                            if(buff != null) buff = buff.trim();
                            break;
                        }
                        // Each line is prefixed with a space, so the result always starts with one
                        // space before the final trim.
                        buff = buff + " " + temp;
                    }
                }
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        FTLUtil.log_e(e);
                    }
                }
            }
            if(log) FTLUtil.log_d(CLASS_NAME, "Kernel.readAllLine", "path=" + path + ", value=" + buff);
            return buff;
        }

        /**
         * Same as readAllLine except that lines are joined with a newline, so lines "a" and "b"
         * come back as "a", a newline, then "b" after the leading newline is trimmed.
         */
        public static String readNsyncContinuous(String column, boolean log) {
            String buff = "";
            String path = Values.getString(TABLE, column, "path", log);
            if (path == null || "Unknown".equalsIgnoreCase(path))
                return buff;
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(path));
                if (in != null) {
                    while (true) {
                        String temp = in.readLine();
                        if (temp == null){
                            if(buff != null) buff = buff.trim();
                            break;
                        }
                        buff = buff + "\n" + temp;
                    }
                }
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        FTLUtil.log_e(e);
                    }
                }
            }
            if(log) FTLUtil.log_d(CLASS_NAME, "Kernel.readAllLine", "path=" + path + ", value=" + buff);
            return buff;
        }

        /**
         * Returns only the first line, trimmed when trim is true. The result is null when the path
         * is "Unknown", the file is empty, or opening or reading fails.
         */
        public static String read(String column, boolean log, boolean trim) {
            String buff = null;
            String path = Values.getString(TABLE, column, "path", log);
            if (path == null || "Unknown".equalsIgnoreCase(path))
                return buff;
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(path));
                if (in != null) {
                    buff = in.readLine();
                    if (buff != null && trim) {
                        buff = buff.trim();
                    }
                }
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        FTLUtil.log_e(e);
                    }
                }
            }
            if(log) FTLUtil.log_d(CLASS_NAME, "Kernel.read", "path=" + path + ", value=" + buff);
            return buff;
        }

        /**
         * Returns the single byte at offset as a value from 0 to 255. The result is -1 when the
         * file is missing, the offset is at or past the end, or an I/O error occurs.
         */
        public static int readFromFile(String name, long offset){
            int buff = -1;
            String path = Values.getString(TABLE, name, "path");
            File file = new File(path);
            FTLUtil.log_d(CLASS_NAME, "Kernel.readFromFile start", "path=" + path + ", offset=" + offset);

            // Checking existence first lets a missing file return -1 with a log line before any
            // stream is opened.
            if (!file.exists()) {
                FTLUtil.log_d(CLASS_NAME, "Kernel.readFromFile", "path=["+ path + "] is not found");
                return buff;
            }

            RandomAccessFile in = null;
            try {
                try {
                    in = new RandomAccessFile(new File(path), "r");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return buff;
                }
                // Seeking past the end does not fail; the following read then returns -1.
                in.seek(offset);
                buff = in.read();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    in.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return buff;
            }

            FTLUtil.log_d(CLASS_NAME, "Kernel.readFromFile end", "path=" + path + ", offset=" + offset + ", result=" + buff);
            return buff;
        }

        /**
         * Parses the trimmed first line as a decimal int, so a first line of " 42" gives 42. A
         * missing file, empty file or non-numeric text leaves 0.
         */
        public static int readVal(String column) {
            int buff = 0;
            String path = Values.getString(TABLE, column, "path");
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(path));
                String val = in.readLine();
                if (val != null){
                    buff = Integer.parseInt(val.trim());
                }
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {
                        FTLUtil.log_e(e);
                    }
                }
            }
            FTLUtil.log_d(CLASS_NAME, "Kernel.readVal", "path=" + path + ", retVal=" + buff);
            return buff;
        }

        /**
         * FileWriter opens the path in truncate mode, so the whole file content is replaced by
         * value. The result is true only when both write and close succeed.
         */
        public static boolean write(String column, String value) {
            boolean result = false;
            String path = Values.getString(TABLE, column, "path");
            FTLUtil.log_d(CLASS_NAME, "Kernel.write start", "path=" + path + ", value=" + value);
            FileWriter out = null;
            try {
                out = new FileWriter(path);
                out.write(value);
                result = true;
            }
            catch (Exception e) {
                FTLUtil.log_e(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException e) {
                        // a failed close means the value may not have been written
                        result = false;
                        FTLUtil.log_e(e);
                    }
                }
            }
            FTLUtil.log_d(CLASS_NAME, "Kernel.write end", "path=" + path + ", value=" + value);
            return result;
        }

        /**
         * Truncates the file and writes the raw bytes. A null array makes write throw, which is
         * logged and leaves the result false.
         */
        public static boolean write(String column, byte[] value) {
            boolean result = false;

            String path = Values.getString(TABLE, column, "path");
            FTLUtil.log_d(CLASS_NAME, "Kernel.write start", "path=" + path + ", value=" +  ((value != null) ? Arrays.toString(value) : "null"));

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                try {
                    out.write(value);
                    out.flush();
                    result = true;
                } catch (Exception e) {
                    FTLUtil.log_e(e);
                }
            } catch (Exception e) {
                FTLUtil.log_e(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // A close failure overrides an earlier success, so true means the write,
                        // flush and close all completed.
                        result = false;
                        FTLUtil.log_e(e);
                    }
                }
            }

            FTLUtil.log_d(CLASS_NAME, "Kernel.write end", "path=" + path + ", value=" + ((value != null) ? Arrays.toString(value) : "null"));

            return result;
        }

        /**
         * Replaces the file content and calls sync on the file descriptor so the bytes reach the
         * storage device before the method returns. A null column or value is rejected with false
         * before any lookup.
         */
        public static boolean writeNsync(String column, String value) {
            if(column == null){
                FTLUtil.log_w(CLASS_NAME, "Kernel.writeNsync", "id=null");
                return false;
            }

            if(value == null){
                FTLUtil.log_w(CLASS_NAME, "Kernel.writeNsync", "value=null");
                return false;
            }

            String path = Values.getString(TABLE, column, "path");
            boolean result = false;
            FileOutputStream fos = null;
            // Encodes with the platform default charset.
            byte bValue[] = value.getBytes();

            if( bValue == null){
                FTLUtil.log_w(CLASS_NAME, "Kernel.writeNsync", "bValue=null");
                return false;
            }

            try {
                fos = new FileOutputStream(path);
                try {
                    fos.write(bValue);
                    fos.flush();
                    // sync runs after flush so that bytes still held by the stream are handed to
                    // the descriptor before it is forced to storage.
                    fos.getFD().sync();
                    result = true;
                } catch (Exception e) {
                    FTLUtil.log_e(e);
                }
            } catch (Exception e) {
                FTLUtil.log_e(e);
            } finally {
                try {
                    if(fos != null) fos.close();
                } catch (IOException e) {
                    result = false;
                    FTLUtil.log_e(e);
                }
            }
            FTLUtil.log_d(CLASS_NAME, "Kernel.writeNsync", "path=" + path + ", value=" + value + "res=" + result);
            return result;
        }

        /**
         * Same as writeNsync except that the stream opens in append mode, so value is added after
         * the existing content instead of replacing it.
         */
        public static boolean writeNsyncContinuous(String column, String value) {
            if (column == null) {
                FTLUtil.log_w(CLASS_NAME, "Kernel.writeNsyncContinuous", "id=null");
                return false;
            }

            if (value == null) {
                FTLUtil.log_w(CLASS_NAME, "Kernel.writeNsyncContinuous", "value=null");
                return false;
            }

            String path = Values.getString(TABLE, column, "path");
            boolean result = false;
            FileOutputStream fos = null;
            byte bValue[] = value.getBytes();

            if (bValue == null) {
                FTLUtil.log_w(CLASS_NAME, "Kernel.writeNsyncContinuous", "bValue=null");
                return false;
            }

            try {
                fos = new FileOutputStream(path, true);
                try {
                    fos.write(bValue);
                    fos.flush();
                    fos.getFD().sync();
                    result = true;
                } catch (Exception e) {
                    FTLUtil.log_e(e);
                }
            } catch (Exception e) {
                FTLUtil.log_e(e);
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    result = false;
                    FTLUtil.log_e(e);
                }
            }
            FTLUtil.log_d(CLASS_NAME, "Kernel.writeNsyncContinuous", "path=" + path + ", value=" + value + "res=" + result);
            return result;
        }

        /**
         * Resolves the path through the Sysfs table and uses the looked-up string as is, including
         * a sentinel such as "Unknown" or "". File.delete returns false instead of throwing when
         * nothing is deleted; a null column returns false without a lookup.
         */
        public static boolean deleteFile(String column) {
            boolean result = false;

            if(column != null) {
                String path = getFilePath(column);
                File file = new File(path);
                result = file.delete();
            }
            return result;
        }

        /**
         * Same lookup as deleteFile, but only tests for existence.
         */
        public static boolean isExistFile(String column) {
            boolean result = false;
            if(column != null) {
                String path = getFilePath(column);
                File file = new File(path);
                result = file.exists();
            }
            return result;
        }

        /**
         * Checks a literal path without any table lookup.
         */
        public static boolean isExistFilePath(String path){
            boolean result = false;
            if(path != null) {
                File file = new File(path);
                result = file.exists();
            }
            return result;
        }
    }

    /**
     * HardwareSpec table keyed by id. Most getters read "_value", the _semi variants read
     * "_value_semi", and getInvisible reads "_invisible".
     */
    public static class Spec {
        private static final String TABLE = "HardwareSpec";
        public static boolean getBoolean(String column) {
            return Values.getBoolean(TABLE, column, "value");
        }

        public static byte getByte(String column) {
            return Values.getByte(TABLE, column, "value");
        }

        public static String getString(String column) {
            return Values.getString(TABLE, column, "value");
        }

        public static String getString_semi(String column) {
            return Values.getString(TABLE, column, "value_semi");
        }

        public static int getInt_semi(String column) {
            return Values.getInt(TABLE, column, "value_semi");
        }

        public static int getInt(String column) {
            return Values.getInt(TABLE, column, "value");
        }

        public static long getLong(String column) {
            return Values.getLong(TABLE, column, "value");
        }

        public static float getFloat(String column) {
            return Values.getFloat(TABLE, column, "value");
        }

        public static double getDouble(String column) {
            return Values.getDouble(TABLE, column, "value");
        }

        public static boolean getInvisible(String column) {
            return Values.getBoolean(TABLE, column, "invisible");
        }
    }

    /**
     * The Properties table maps a name to a system-property key in its "_key" column.
     */
    public static class Properties {
        private static final String TABLE = "Properties";
        /**
         * Resolves the name to a property key first and then sets that key; nothing is returned to
         * report whether the set took effect.
         */
        public static void set(String column, String value) {
            String prop = Values.getString(TABLE, column, "key");
            FTLUtil.log_d(CLASS_NAME, "Properties.set", "property=" + prop + ", value=" + value);
            SemSystemProperties.set(prop, value);
        }

        /**
         * Returns "Unknown" when the resolved property has no value.
         */
        public static String get(String name) {
            String path = Values.getString(TABLE, name, "key");
            FTLUtil.log_d(CLASS_NAME, "Properties.get", "property="+path);
            return SemSystemProperties.get(path, "Unknown");
        }
        /**
         * Takes the property key directly, skipping the table lookup.
         */
        public static String getProp(String path) {
            FTLUtil.log_d(CLASS_NAME, "Properties.get", "property="+path);
            return SemSystemProperties.get(path, "Unknown");
        }
    }

    /**
     * Rows keyed by the "_action" column rather than "_id". Each string getter returns the raw
     * cell, which is "" when no row matches or the provider is unavailable.
     */
    public static class FactoryTestMenu {
        public static final String TABLE = "FactoryTestMenu";
        public static String getEnable(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "enable");
        }

        public static String getTestCase(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "testcase");
        }
        public static String getTestItemNv(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "nv");
        }

        public static String getTestName(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "testname");
        }

        public static String getOrientation(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "orientation");
        }

        /**
         * An empty cell, which includes the no-match case, gives 0.0. Non-numeric text makes
         * parseFloat throw to the caller.
         */
        public static float getUIRate(String action) {
            float UIRate = 0.0f;
            String rate = Values.getRowValueByColumn(TABLE,"action",action,"uirate");
            if(rate != null && !rate.isEmpty()){
                UIRate = Float.parseFloat(rate);
            }
            return UIRate;
        }
        /**
         * Defaults to 1 for an empty or missing cell; non-numeric text makes parseInt throw to the
         * caller.
         */
        public static int getLogLevel(String action) {
            int logLevel = 1;
            String level = Values.getRowValueByColumn(TABLE,"action",action,"loglevel");
            if(level != null && !level.isEmpty()){
                logLevel = Integer.parseInt(level);
            }
            return logLevel;
        }
        public static String getGammaPath(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "gammapath");
        }

        /**
         * Collects the "_nv" cell of enabled item rows from FactoryTestMenu followed by
         * FactoryTestMenuSub. With 3 main and 2 sub matches, the result has 5 entries with the
         * main ones first; when both are empty it is a zero-length array.
         */
        public static String[] getTestNVList(){
            String[] mainNVList = Values.getRowValuesByCondition(TABLE,"_"+"enable='true'"+" and "+"_"+"tag_type='item'","nv");
            String[] subNVList = Values.getRowValuesByCondition("FactoryTestMenuSub","_"+"enable='true'"+" and "+"_"+"tag_type='item'","nv");
            String[] itemNVList = new String[mainNVList.length + subNVList.length];
            System.arraycopy(mainNVList, 0, itemNVList, 0, mainNVList.length);
            System.arraycopy(subNVList, 0, itemNVList, mainNVList.length, subNVList.length);
            return itemNVList;
        }

        public static String getKeywordPath(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "keywordpath");
        }

        public static String getSupportMatrix(String action) {
            return Values.getRowValueByColumn(TABLE,"action",action,"supportMatrix");
        }

        public static String getMargin(String action) {
            return Values.getRowValueByColumn(TABLE,"action",action,"matrixMargin");
        }

        public static String getOuterRect(String action) {
            return Values.getRowValueByColumn(TABLE,"action",action,"outerRect");
        }

        public static String getCrossRect(String action) {
            return Values.getRowValueByColumn(TABLE,"action",action,"crossRect");
        }
        /**
         * The caller chooses the key column, so any column can serve as the lookup key; the
         * "_name" cell of the last matching row is returned and logged.
         */
        public static String getFactoryTestName(String key, String value){
            String name = Values.getRowValueByColumn(TABLE, key, value, "name");
            FTLUtil.log_d(CLASS_NAME,"FactoryTestMenu.getFactoryTestName","name="+name);
            return name;
        }

        public static String getSupportDevice(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "supportDevice");
        }

        public static String getSpec(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "spec");
        }

        /**
         * The int action is converted with String.valueOf, so 7 is matched as "7".
         */
        public static String  getExtra(int action) {
            return Values.getRowValueByColumn(TABLE, "action", String.valueOf(action), "extra");
        }

        public static String getExtra(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "extra");
        }

        public static String getCount(int action) {
            return Values.getRowValueByColumn(TABLE, "action", String.valueOf(action), "count");
        }

        public static String getAudioPath(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "audioPath");
        }
    }

    /**
     * HwTestMenu rows keyed by "_action"; int actions are matched as their decimal string.
     */
    public static class HwTestMenu {
        private static final String TABLE = "HwTestMenu";
        public static String getTestCase(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "testcase");
        }

        public static String getEnabled(int action) {
            return Values.getRowValueByColumn(TABLE,"action", String.valueOf(action),"enable");
        }

        /**
         * An empty or missing cell gives 0.0, as in FactoryTestMenu.getUIRate.
         */
        public static float getUIRate(int action) {
            float UIRate = 0.0f;
            String rate = Values.getRowValueByColumn(TABLE,"action", String.valueOf(action),"uirate");
            if(rate != null && !rate.isEmpty()) {
                UIRate = Float.parseFloat(rate);
            }
            return UIRate;
        }

    }

    /**
     * Rows keyed by "_name", except getTestCaseFromAction, which keys by "_action".
     */
    public static class SensorTestMenu {
        private static final String TABLE = "SensorTestMenu";
        public static String getTestCase(String name) {
            return Values.getRowValueByColumn(TABLE, "name", name, "testcase");
        }

        public static String getEnabled(String name) {
            return Values.getRowValueByColumn(TABLE,"name", name,"enable");
        }

        public static String getTestCaseFromAction(String action) {
            return Values.getRowValueByColumn(TABLE, "action", action, "testcase");
        }

        /**
         * Defaults to 1.0 here, unlike the 0.0 default of the other menu tables.
         */
        public static float getUIRate(String name) {
            float UIRate = 1.0f;
            String rate = Values.getRowValueByColumn(TABLE,"name", name,"uirate");
            if(rate != null && !rate.isEmpty()) {
                UIRate = Float.parseFloat(rate);
            }
            return UIRate;
        }
    }
}
