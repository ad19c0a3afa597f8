/*
 * Lazily built singleton around an ICU immutable alphabetic index. findSectionId maps a name to a
 * bucket number, and getSectionLabel maps that number back to header text.
 */
package sectionindex;

import android.icu.text.AlphabeticIndex;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Puts names into the alphabetic sections of the current locale (Latin letters always included,
 * so Chinese names fall under their pinyin letter). Section ids grow in display order.
 */
public final class SectionIndexHelper {
    private static SectionIndexHelper instance;
    private final AlphabeticIndex.ImmutableIndex<Object> index;

    private SectionIndexHelper() {
        // Built once, from the default locale at first use; a later change of locale does not
        // rebuild it.
        index = new AlphabeticIndex<Object>(Locale.getDefault()).addLabels(Locale.ENGLISH)
                .buildImmutableIndex();
    }

    public static synchronized SectionIndexHelper getInstance() {
        if (instance == null) {
            instance = new SectionIndexHelper();
        }
        return instance;
    }

    public int findSectionId(String name) {
        // A null name is treated as the empty string, so getBucketIndex is never given null.
        return index.getBucketIndex(name == null ? "" : name);
    }

    /**
     * Never empty: a section without a label (names starting with digits or symbols) is "#".
     */
    public String getSectionLabel(int sectionId, String name) {
        AlphabeticIndex.Bucket<Object> bucket = index.getBucket(sectionId);
        String label = bucket == null ? null : bucket.getLabel();
        // When bucket is null, label is null and isEmpty short-circuits, so getLabelType is never
        // called on null. Buckets whose label type is not NORMAL, such as underflow or overflow,
        // all map to "#".
        if (TextUtils.isEmpty(label) || bucket.getLabelType() != AlphabeticIndex.Bucket.LabelType.NORMAL) {
            return "#";
        }
        return label;
    }
}
