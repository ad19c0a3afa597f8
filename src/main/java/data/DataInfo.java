/*
 * A mutable Room entity that RiskRecordDao_Impl fills through the no-argument constructor and
 * setters, each field matching one sampleInfo column. Two fields map to differently named columns,
 * and dataType's setter is setLevel.
 */
package data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One sample record, a row of table sampleInfo (schema in SampleDatabase_Impl).
 */
@Entity(tableName = "sampleInfo")
public class DataInfo {
    /**
     * autoGenerate: an id of 0 on insert becomes a new rowid assigned by SQLite.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * The sample id that both DAO reads filter on.
     */
    private int dataId;
    private String name;
    private int dataType;
    /**
     * Stored in column result, so SQL must name result, not value.
     */
    @ColumnInfo(name = "result")
    private String value;
    /**
     * Column timeStamp, compared against since by getRecordsSince.
     */
    @ColumnInfo(name = "timeStamp")
    private long timestamp;
    private String extend;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDataType() {
        return dataType;
    }

    // The category of the data id (its thousands digit).
    public void setLevel(int dataType) {
        this.dataType = dataType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        // Strings are quoted, so a null field prints as 'null'.
        return "DataInfo{id=" + id + ", dataId=" + dataId + ", name='" + name + "', dataType=" + dataType
                + ", value='" + value + "', timestamp=" + timestamp + ", extend='" + extend + "'}";
    }
}
