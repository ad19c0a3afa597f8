// Stand-in for the phone manager's provider content://com.oplus.phonemanager.AppRiskPackageProvider (the risk apps of its last scan).
package com.oplus.phonemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class AppRiskPackageProvider extends ContentProvider {
    /** The risk app packages; set by a test or run. */
    public static ArrayList<String> riskApps = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getRiskAppPackages".equals(method)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("identify", new ArrayList<>(riskApps));
        return bundle;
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
