package com.oplus.datamap.storage;

import android.content.Context;

import dao.RiskRecordDao;

import o0.o_2;
import o0.p_2;

public abstract class SampleDatabase extends p_2 {
    private static volatile SampleDatabase instance;

    public static SampleDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (SampleDatabase.class) {
                if (instance == null) {
                    instance = o_2.a(context, SampleDatabase.class, "sample.db")
                            .c().d();
                }
            }
        }
        return instance;
    }

    public abstract RiskRecordDao getSampleDao();
}
