// Stands in for the security permission app's app-control provider (content://com.oplus.securitypermission.AppControlCenterProvider).
package com.oplus.securitypermission;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

public class AppControlCenterProvider extends ContentProvider {
    /** The packages under app control, as a test or run gives them and makeRiskAppControlled adds. */
    public static ArrayList<String> controlledApps = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("getAppControlledAppList".equals(method)) {
            result.putStringArrayList("applist", new ArrayList<>(controlledApps));
        } else if ("makeRiskAppControlled".equals(method)) {
            controlledApps.addAll(((Map<String, Object>) extras.getSerializable("applist")).keySet());
            result.putBoolean("sampleResult", true);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
