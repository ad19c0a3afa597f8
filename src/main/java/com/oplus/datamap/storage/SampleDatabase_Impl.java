/*
 * Room database implementation: createOpenHelper supplies the callbacks that create, drop, open
 * and validate the single sampleInfo table, and Room runs them when the SQLite file is opened. The
 * invalidation tracker watches that same table, clearAllTables empties it, and getSampleDao lazily
 * builds one RiskRecordDao_Impl that all callers share. Required type converters are reported per
 * DAO, while the auto-migration specs and auto-migrations are always empty.
 */
package com.oplus.datamap.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.RiskRecordDao;
import dao.RiskRecordDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SampleDatabase_Impl extends SampleDatabase {
  // Set once by getSampleDao; volatile so the unlocked first read sees a fully built DAO.
  private volatile RiskRecordDao _sampleDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1; the identity hash passed after the delegate is
    // compared with the one stored in room_master_table to detect a changed schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns and constraints must match onValidateSchema exactly, or opening the
        // database fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sampleInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dataId` INTEGER NOT NULL, `name` TEXT, `dataType` INTEGER NOT NULL, `result` TEXT, `timeStamp` INTEGER NOT NULL, `extend` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in a single fixed row so that later opens can compare it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c26e56dc58c43b08ca33aa7ab034c89')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration; registered callbacks are notified only after the table
        // has been dropped.
        _db.execSQL("DROP TABLE IF EXISTS `sampleInfo`");
        if (SampleDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SampleDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SampleDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (SampleDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SampleDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SampleDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker is initialised so that the tracker and the
        // callbacks use this connection.
        SampleDatabase_Impl.this.mDatabase = _db;
        SampleDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (SampleDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SampleDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SampleDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Expected schema: each Column gives name, type, not-null flag and primary-key position,
        // e.g. id is INTEGER, not null, position 1, while name, result and extend may be null.
        final HashMap<String, TableInfo.Column> _columnsSample = new HashMap<String, TableInfo.Column>(7);
        _columnsSample.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSample.put("dataId", new TableInfo.Column("dataId", "INTEGER", true, 0, null, 1));
        _columnsSample.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSample.put("dataType", new TableInfo.Column("dataType", "INTEGER", true, 0, null, 1));
        _columnsSample.put("result", new TableInfo.Column("result", "TEXT", false, 0, null, 1));
        _columnsSample.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsSample.put("extend", new TableInfo.Column("extend", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysSample = new HashSet(0);
        final HashSet _indicesSample = new HashSet(0);
        final TableInfo _infoSample = new TableInfo("sampleInfo", _columnsSample, _foreignKeysSample, _indicesSample);
        final TableInfo _existingSample = TableInfo.read(_db, "sampleInfo");
        // Any difference, such as a missing extend column or a name column declared NOT NULL,
        // fails validation with a message that shows both the expected and the found table.
        if (!_infoSample.equals(_existingSample)) {
          return new RoomOpenHelper.ValidationResult(false, "sampleInfo(com.oplus.datamap.storage.entity.SampleInfo).\n"
                  + " Expected:\n" + _infoSample + "\n"
                  + " Found:\n" + _existingSample);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6c26e56dc58c43b08ca33aa7ab034c89", "d424cb68029ed6daf970525940a92616");
    // The helper takes the database name from config, and config's factory decides which SQLite
    // implementation opens it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only sampleInfo is tracked, since there are no shadow or view tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sampleInfo");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction, so either all rows go or none do.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sampleInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction the WAL is checkpointed, and VACUUM runs only when no outer
      // transaction is open, because SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RiskRecordDao.class, RiskRecordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List getAutoMigrations(
      Map autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList();
    return _autoMigrations;
  }

  @Override
  public RiskRecordDao getSampleDao() {
    // Fast path without the lock; the second check under the lock keeps two threads that both saw
    // null from creating two DAOs.
    if (_sampleDao != null) {
      return _sampleDao;
    } else {
      synchronized(this) {
        if(_sampleDao == null) {
          _sampleDao = new RiskRecordDao_Impl(this);
        }
        return _sampleDao;
      }
    }
  }
}
