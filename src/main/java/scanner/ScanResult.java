/*
 * Holds one scan outcome, fixed in the constructor; only status can change afterwards, through
 * setStatus.
 */
package scanner;

public class ScanResult {
    /**
     * Not set by the constructor, so it stays 0 until setStatus is called.
     */
    private int status;
    private String timestamp;
    private boolean enabled;
    private int label;
    private String description;
    private String summary;
    private long size;
    private byte[] data;
    private long startTime;
    private long lastModified;

    public ScanResult(String timestamp, boolean enabled, int label, String description, String summary, long size, byte[] data, long startTime, long lastModified) {
        this.timestamp = timestamp;
        this.enabled = enabled;
        this.label = label;
        this.description = description;
        this.summary = summary;
        this.size = size;
        this.data = data;
        this.startTime = startTime;
        this.lastModified = lastModified;
    }

    /**
     * Returns the timestamp string passed to the constructor.
     */
    public String getLabel() {
        return this.timestamp;
    }

    /**
     * Returns lastModified, not startTime.
     */
    public long getTimestamp() {
        return this.lastModified;
    }

    public String getSummary() {
        return this.summary;
    }

    public long getSize() {
        return this.size;
    }

    public int getStatus() {
        return this.status;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the stored array itself, so the caller shares it with this object.
     */
    public byte[] getData() {
        return this.data;
    }

    /**
     * Returns the label int passed to the constructor.
     */
    public int getLevel() {
        return this.label;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
