/*
 * Room database singleton over the sampleInfo records that hands out the DAO for them.
 */
package com.oplus.datamap.storage;

import android.content.Context;

import dao.RiskRecordDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class SampleDatabase extends RoomDatabase {
    private static volatile SampleDatabase instance;

    /**
     * Double-checked locking on the class, with the volatile field, builds the database only once;
     * destructive migration drops and recreates tables when the schema version changes.
     */
    public static SampleDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (SampleDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context, SampleDatabase.class, "sample.db")
                            .fallbackToDestructiveMigration().build();
                }
            }
        }
        return instance;
    }

    public abstract RiskRecordDao getSampleDao();
}
