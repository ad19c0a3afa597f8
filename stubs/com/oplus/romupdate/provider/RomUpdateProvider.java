// Stands in for the config update app's provider (content://com.oplus.romupdate.provider.db/update_list).
package com.oplus.romupdate.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class RomUpdateProvider extends ContentProvider {
    /** Config xml by filter name, as a test or run gives it. */
    public static Map<String, String> configs = new HashMap<>();
    public static int version = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"version", "xml"});
        String xml = selectionArgs == null ? null : configs.get(selectionArgs[0]);
        if (xml != null) {
            cursor.addRow(new Object[]{version, xml});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
