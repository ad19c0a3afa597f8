package com.oplus.datamap.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.RiskRecordDao;
import dao.RiskRecordDao_Impl;

import o0.p_2;
import o0.r_2;

import s0.g_2;
import s0.h_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SampleDatabase_Impl extends SampleDatabase {
  private volatile RiskRecordDao _sampleDao;

  @Override
  protected h_2 h(o0.f_2 config) {
    final r_2 _openCallback = new r_2(config, new r_2.b_2(1) {
      @Override
      public void a(g_2 _db) {
        _db.p("CREATE TABLE IF NOT EXISTS `sampleInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dataId` INTEGER NOT NULL, `name` TEXT, `dataType` INTEGER NOT NULL, `result` TEXT, `timeStamp` INTEGER NOT NULL, `extend` TEXT)");
        _db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c26e56dc58c43b08ca33aa7ab034c89')");
      }

      @Override
      public void b(g_2 _db) {
        _db.p("DROP TABLE IF EXISTS `sampleInfo`");
        if (SampleDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = SampleDatabase_Impl.this.h.size(); _i < _size; _i++) {
            SampleDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(g_2 _db) {
        if (SampleDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = SampleDatabase_Impl.this.h.size(); _i < _size; _i++) {
            SampleDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        SampleDatabase_Impl.this.a = _db;
        SampleDatabase_Impl.this.u(_db);
        if (SampleDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = SampleDatabase_Impl.this.h.size(); _i < _size; _i++) {
            SampleDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void f(g_2 _db) {
        q0.b_2.a(_db);
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public r_2.c_2 g(
          g_2 _db) {
        final HashMap<String, q0.e_2.a_2> _columnsSample = new HashMap<String, q0.e_2.a_2>(7);
        _columnsSample.put("id", new q0.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsSample.put("dataId", new q0.e_2.a_2("dataId", "INTEGER", true, 0, null, 1));
        _columnsSample.put("name", new q0.e_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsSample.put("dataType", new q0.e_2.a_2("dataType", "INTEGER", true, 0, null, 1));
        _columnsSample.put("result", new q0.e_2.a_2("result", "TEXT", false, 0, null, 1));
        _columnsSample.put("timeStamp", new q0.e_2.a_2("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsSample.put("extend", new q0.e_2.a_2("extend", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysSample = new HashSet(0);
        final HashSet _indicesSample = new HashSet(0);
        final q0.e_2 _infoSample = new q0.e_2("sampleInfo", _columnsSample, _foreignKeysSample, _indicesSample);
        final q0.e_2 _existingSample = q0.e_2.a(_db, "sampleInfo");
        if (!_infoSample.equals(_existingSample)) {
          return new r_2.c_2(false, "sampleInfo(com.oplus.datamap.storage.entity.SampleInfo).\n"
                  + " Expected:\n" + _infoSample + "\n"
                  + " Found:\n" + _existingSample);
        }
        return new r_2.c_2(true, null);
      }
    }, "6c26e56dc58c43b08ca33aa7ab034c89", "d424cb68029ed6daf970525940a92616");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a)
        .c(config.b)
        .b(_openCallback)
        .a();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.c_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "sampleInfo");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RiskRecordDao.class, RiskRecordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set o() {
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List j(
      Map autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList();
    return _autoMigrations;
  }

  @Override
  public RiskRecordDao getSampleDao() {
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
