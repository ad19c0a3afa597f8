// Stand-in for the deep-thinker app's provider content://com.oplus.deepthinker.SampleListenerProvider (device state events, the type asked for as the projection).
package com.oplus.deepthinker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SampleListenerProvider extends ContentProvider {
    /** Rows in the provider's order: typeId, timeStamp, result, extend. Set by a test or run. */
    public static List<Object[]> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"typeId", "timeStamp", "result", "extend"});
        for (Object[] row : events) {
            if (projection == null || String.valueOf(row[0]).equals(projection[0])) {
                cursor.addRow(row);
            }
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
