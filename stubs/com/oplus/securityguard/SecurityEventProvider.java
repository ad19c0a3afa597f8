// Stands in for the security guard app's event provider (content://com.oplus.securityguard.SecurityEventProvider/events).
package com.oplus.securityguard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SecurityEventProvider extends ContentProvider {
    public static final String[] COLUMNS = {"type", "status", "initialData", "eventTime"};
    /** The events it answers with, one value per column, as a test or run gives them. */
    public static List<Object[]> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] event : events) {
            cursor.addRow(event);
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
