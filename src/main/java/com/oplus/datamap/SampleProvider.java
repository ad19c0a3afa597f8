/*
 * Serves a sample SDK through ContentProvider.call; the query, insert, update, delete and getType
 * operations return only null or 0. onCreate hands the provider context to RiskReporter.init. Each
 * call logs a banner and the caller details, then verifies the caller through CheckUtil when the
 * calling uid is not 0, and then dispatches on the method string. A sample request returns a
 * Bundle holding a "sampleResult" string from ConfigReader for a time window. A transfer request
 * starts TransferManager's transfer when access is allowed for arg.
 */
package com.oplus.datamap;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import config.ConfigReader;

import java.util.concurrent.TimeUnit;

import app.risk.RiskReporter;
import app.sample.TransferManager;

import app.util.CheckUtil;
import app.util.LogUtil;
import app.util.TimeUtil;

public class SampleProvider extends ContentProvider {
    private static final String TAG = "SampleProvider";
    private static final String METHOD_START_SAMPLE = "method_start_sample";
    private static final String METHOD_START_AND_TRANSFER = "method_start_and_transfer";

    /**
     * Writes a fixed banner to the info log, and call invokes it at the start of every request.
     */
    private void printVersion() {
        LogUtil.info(TAG, "*******************************************************************");
        LogUtil.info(TAG, "**********  Acme PrivacyBox Sample SDK version:15.0.16");
        LogUtil.info(TAG, "**********  Sample SDK Build Type:release");
        LogUtil.info(TAG, "**********  Copyright (C), 2008-2025, Acme Devices Inc.");
        LogUtil.info(TAG, "*******************************************************************");
    }

    @Override
    public boolean onCreate() {
        RiskReporter.init(getContext());
        return false;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        printVersion();
        LogUtil.debug(TAG, "caller is " + getCallingPackage() + ", method: " + method + ", extras: " + extras +
                ", arg: " + arg);
        Context ctx = getContext();
        // getContext returns null until the provider has been attached, and in that case neither
        // method is handled.
        if (ctx == null) {
            LogUtil.errorWithTrack(TAG, "getContext() null.");
            return null;
        }
        // Only non-root callers are verified
        if (Binder.getCallingUid() != 0) {
            CheckUtil.verifyCaller(ctx, arg);
        }

        if (method.equals(METHOD_START_SAMPLE)) {
            // Locks on the provider instance, so concurrent sample calls read ConfigReader and
            // record the caller one at a time.
            synchronized (this) {
                Bundle ret = new Bundle();
                try {
                    // Bundle.getInt yields 0 for an absent key, so missing extras and a missing
                    // "duration" both give 0, and the current time is then passed to
                    // TimeUtil.subtractTime with nothing subtracted.
                    int duration = 0;
                    if (extras != null) {
                        duration = extras.getInt("duration");
                    }
                    // getSampleResult receives the fixed code 102 and the time computed from the
                    // current time and duration, taken in hours.
                    ret.putString("sampleResult",
                            ConfigReader.getInstance(this.getContext()).getSampleResult(102,
                                    TimeUtil.subtractTime(System.currentTimeMillis(), duration, TimeUnit.HOURS)));
                    // The caller is recorded only for a non-empty arg, and only after the result
                    // was stored, so an exception from getSampleResult skips the update.
                    if (arg != null && !arg.isEmpty()) {
                        ConfigReader.getInstance(ctx).updateCaller(arg);
                    }
                } catch (Exception e) {
                    LogUtil.errorWithTrack(TAG, "method start sample error: " + e.getMessage());
                }
                return ret;
            }
        }
        // The caller named in arg gets its samples sent to the sandboxed app when the sample list allows it.
        if (method.equals(METHOD_START_AND_TRANSFER) && TransferManager.getInstance(ctx).isAccessAllowed(arg)) {
            TransferManager.getInstance(ctx).startTransfer();
        }
        // Transfer requests, denied transfers and unknown methods all return null, so the caller
        // never gets a result Bundle from them.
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

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }
}
