// Stands in for the phone manager's risk data provider (content://com.oplus.phonemanager.RiskDataInternalProvider/InfectedApps).
package com.oplus.phonemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class RiskDataInternalProvider extends ContentProvider {
    /** The infected apps it answers with: {package, virus description}, as a test or run gives them. */
    public static List<String[]> infectedApps = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"pkg", "description"});
        for (String[] app : infectedApps) {
            cursor.addRow(app);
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
