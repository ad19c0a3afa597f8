/*
 * Represents one installed application as a row in a section-indexed list. The constructor picks a
 * sort key from the description, falling back to the package name and then to an empty string, and
 * asks the section index helper for the key's section id and the first character of its section
 * label. Equality and hashing use only that key, so two items with the same non-empty description
 * count as equal even with different package names.
 */
package app.securepay.main;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Objects;

import sectionindex.SectionIndex;
import sectionindex.SectionIndexHelper;

public class ApplicationItem implements SectionIndex.Item {
    private char sectionLetter = '0';
    private int sectionId;
    private Drawable icon;
    private String description;
    private boolean checked;
    private String packageName;
    private boolean trusted;
    /**
     * trusted and level are set only by the six-argument constructor and stay false and 0
     * otherwise.
     */
    private int level;
    private String key;

    public ApplicationItem(String packageName, Drawable icon, String description, boolean checked) {
        this.packageName = packageName;
        this.icon = icon;
        this.description = description;
        this.checked = checked;
        if (!TextUtils.isEmpty(this.description)) {
            key = this.description;
        } else if (!TextUtils.isEmpty(this.packageName)) {
            key = this.packageName;
        } else {
            key = "";
        }
        sectionId = SectionIndexHelper.getInstance().findSectionId(key);
        // charAt(0) needs a non-empty label for this key, or it throws.
        sectionLetter = SectionIndexHelper.getInstance().getSectionLabel(sectionId, key).charAt(0);
    }

    public ApplicationItem(boolean trusted, int level, String packageName, Drawable icon,
                           String description, boolean checked) {
        this(packageName, icon, description, checked);
        this.trusted = trusted;
        this.level = level;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getSummary() {
        return description;
    }

    @Override
    public char getSectionLetter() {
        return sectionLetter;
    }

    @Override
    public int getSectionId() {
        return sectionId;
    }

    @Override
    public String getIndexLabel() {
        // The index label is the raw description, which may be empty or null even when the key
        // fell back to the package name.
        return description;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ApplicationItem that = (ApplicationItem) obj;
        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }

    public String getPackageName() {
        return packageName;
    }

    public int getLevel() {
        return level;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "ApplicationItem{mSource='" + key + '\'' + '}';
    }
}
