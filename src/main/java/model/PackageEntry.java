/*
 * Immutable value that pairs a package name with an optional content string. It has value equality
 * and a slash-joined text form, so entries can be compared, hashed and written out.
 */
package model;

import java.util.Objects;

/**
 * One protected-app config item: a package and its content, the activity to watch (may be null).
 * Equal by both fields, so lists can drop duplicates.
 */
public final class PackageEntry {
    private final String packageName;
    private final String content;

    public PackageEntry(String packageName, String content) {
        this.packageName = packageName;
        this.content = content;
    }

    public PackageEntry(String packageName) {
        this(packageName, null);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Reads the same field as getContent: the content string serves as the activity name.
     */
    public String getActivity() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PackageEntry)) {
            return false;
        }
        PackageEntry other = (PackageEntry) o;
        // Objects.equals lets a null content match another null, so new PackageEntry("p") equals
        // new PackageEntry("p", null).
        return Objects.equals(packageName, other.packageName) && Objects.equals(content, other.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, content);
    }

    /** The form AppConfigUtils.parseAppConfigItem reads back. */
    @Override
    public String toString() {
        // A null content prints as the text "null", so new PackageEntry("com.a") gives
        // "com.a/null".
        return packageName + "/" + content;
    }
}
