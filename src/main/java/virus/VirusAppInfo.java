/*
 * Mutable bean filled through setters. getMessageDetail and getDescription return the same field,
 * and isHighRisk always returns false.
 */
package virus;

import android.graphics.drawable.Drawable;

/**
 * One virus app as the phone manager reports it, or as read back from the stored "virus_app"
 * record. The fix state is -1 until the record gives one.
 */
public class VirusAppInfo {
    private String packageName;
    /**
     * Holds a Drawable, so an instance keeps its icon alive for as long as the instance is
     * referenced.
     */
    private Drawable icon;
    private String label;
    private String description;
    /**
     * -1 means no known state; any value a record supplies replaces it through setFixState.
     */
    private int fixState = -1;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFixState() {
        return fixState;
    }

    public void setFixState(int fixState) {
        this.fixState = fixState;
    }

    /** The detail handed back to the phone manager's virus screen: the virus description. */
    public String getMessageDetail() {
        // Returns the same text as getDescription, so changing the description also changes the
        // detail handed back.
        return description;
    }

    /** Neither the provider nor the stored record carries a risk grade, so no app is high risk. */
    public boolean isHighRisk() {
        return false;
    }
}
