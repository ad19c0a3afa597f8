/*
 * Implements RiskRecordDao against the RoomDatabase: saveRecord runs the insertion adapter inside
 * its own transaction, and both reads acquire a pooled statement, bind their arguments and map
 * each row to a DataInfo through __entityFromCursor. Cursors and statements are released in
 * finally blocks, so a failing query still frees them.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.DataInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RiskRecordDao_Impl implements RiskRecordDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert; it prepares the statement from
  // createQuery and fills it through bind.
  private final EntityInsertionAdapter<DataInfo> __insertionAdapterOfDataInfo;

  public RiskRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataInfo = new EntityInsertionAdapter<DataInfo>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next rowid; e.g. id 0 gets a
        // new key, while an id already in the table aborts the insert.
        return "INSERT OR ABORT INTO `sampleInfo` (`id`,`dataId`,`name`,`dataType`,`result`,`timeStamp`,`extend`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, DataInfo entity) {
        // Indexes 1 to 7 follow the column list of createQuery; reordering either one breaks the
        // mapping.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getDataId());
        // String columns bind NULL explicitly for a null field; numeric ones always bind a value.
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        statement.bindLong(4, entity.getDataType());
        if (entity.getValue() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getValue());
        }
        statement.bindLong(6, entity.getTimestamp());
        if (entity.getExtend() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getExtend());
        }
      }
    };
  }

  @Override
  public void saveRecord(final DataInfo dataInfo) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDataInfo.insert(dataInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DataInfo getLatestRecord(final int dataId) {
    final String _sql = "SELECT * FROM sampleInfo WHERE dataId = ? ORDER BY id DESC LIMIT 1";
    // Pooled statement with one argument slot; release below returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, dataId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first row is read; the query orders by id descending and limits to one, so this
      // is the highest id, or null when nothing matches.
      return _cursor.moveToFirst() ? __entityFromCursor(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DataInfo> getRecordsSince(final int dataId, final long since) {
    final String _sql = "SELECT * FROM sampleInfo WHERE dataId = ? AND timeStamp >= ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, dataId);
    _statement.bindLong(2, since);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized by getCount; no match yields an empty list, never null.
      final List<DataInfo> _result = new ArrayList<DataInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityFromCursor(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private DataInfo __entityFromCursor(Cursor _cursor) {
    final DataInfo _item = new DataInfo();
    // Columns are found by name for every row; getColumnIndexOrThrow throws if the table lacks
    // one.
    _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
    _item.setDataId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "dataId")));
    _item.setName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")));
    // Column dataType comes back through setLevel, the setter paired with getDataType.
    _item.setLevel(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "dataType")));
    _item.setValue(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "result")));
    _item.setTimestamp(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp")));
    _item.setExtend(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "extend")));
    return _item;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
