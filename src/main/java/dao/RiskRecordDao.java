/*
 * Room DAO over table sampleInfo: two reads keyed by dataId and one insert, all implemented in
 * RiskRecordDao_Impl.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import data.DataInfo;

@Dao
public interface RiskRecordDao {
    /**
     * The record saved last for dataId, or null.
     */
    @Query("SELECT * FROM sampleInfo WHERE dataId = :dataId ORDER BY id DESC LIMIT 1")
    DataInfo getLatestRecord(int dataId);

    /**
     * Records of dataId whose timeStamp is at least since, the last saved first.
     */
    @Query("SELECT * FROM sampleInfo WHERE dataId = :dataId AND timeStamp >= :since ORDER BY id DESC")
    List<DataInfo> getRecordsSince(int dataId, long since);

    /**
     * Room's default conflict strategy is ABORT, so inserting an id already present fails.
     */
    @Insert
    void saveRecord(DataInfo dataInfo);
}
