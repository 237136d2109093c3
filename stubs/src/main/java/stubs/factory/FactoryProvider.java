/*
 * Stand-in for the factory app's content provider (another app, authority
 * com.sec.factory.app.service.contentprovider): an SQLite database with the tables and
 * '_'-prefixed columns that the launcher queries. It holds no rows of its own: whoever sets it up
 * inserts them, or loads them from a file with loadRows. Like the factory app, its ReadyReceiver
 * answers com.sec.factory.REQUEST_FACTORY_PROVIDER_READY with com.android.samsungtest.DB_CREATE.
 */
package stubs.factory;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public class FactoryProvider extends ContentProvider {
    public static final String AUTHORITY = "com.sec.factory.app.service.contentprovider";
    public static final String ACTION_READY_REQUEST = "com.sec.factory.REQUEST_FACTORY_PROVIDER_READY";
    public static final String ACTION_DB_CREATE = "com.android.samsungtest.DB_CREATE";

    private static final String MENU_COLUMNS = "(_id TEXT, _action TEXT, _name TEXT, _enable TEXT, _tag_type TEXT, _nv TEXT)";
    private static final List<String> TABLES = Arrays.asList("Feature", "FactoryTestMenu", "FactoryTestMenuSub", "Sysfs");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE Feature (_id TEXT PRIMARY KEY, _value TEXT)");
        mDb.execSQL("CREATE TABLE FactoryTestMenu " + MENU_COLUMNS);
        mDb.execSQL("CREATE TABLE FactoryTestMenuSub " + MENU_COLUMNS);
        mDb.execSQL("CREATE TABLE Sysfs (_id TEXT PRIMARY KEY, _path TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("no table " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts the rows of a file, one per line: the table, then its cells as _column=value, all
     * separated by tabs. Blank lines and lines starting with # are skipped.
     */
    public static void loadRows(ContentResolver resolver, Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t");
            ContentValues values = new ContentValues();
            for (int i = 1; i < cells.length; i++) {
                int equals = cells[i].indexOf('=');
                values.put(cells[i].substring(0, equals), cells[i].substring(equals + 1));
            }
            resolver.insert(Uri.parse("content://" + AUTHORITY + "/" + cells[0]), values);
        }
    }

    /** The factory app's answer to the launcher's readiness request. */
    public static class ReadyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.sendBroadcast(new Intent(ACTION_DB_CREATE));
        }
    }
}
