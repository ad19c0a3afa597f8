// Stand-in for the security guard's provider content://com.oplus.securityguard.SecurityEventProvider/events (risk events, newest first).
package com.oplus.securityguard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SecurityEventProvider extends ContentProvider {
    /** Rows: type, eventTime, initialData (JSON of identify, extend, detail, appendix). Set by a test or run. */
    public static List<Object[]> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers the selection "type=? AND eventTime>?", ordered by eventTime descending. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : events) {
            if (selectionArgs == null || (String.valueOf(row[0]).equals(selectionArgs[0])
                    && ((Number) row[1]).longValue() > Long.parseLong(selectionArgs[1]))) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(((Number) b[1]).longValue(), ((Number) a[1]).longValue()));
        MatrixCursor cursor = new MatrixCursor(new String[]{"type", "eventTime", "initialData"});
        for (Object[] row : rows) {
            cursor.addRow(row);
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
