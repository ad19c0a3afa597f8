/*
 * A single comparator constant for SectionIndex.Item rows.
 */
package sorting;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import sectionindex.SectionIndex;

/**
 * Orders of app rows.
 */
public abstract class AppSorter {

    /**
     * By section (the order of the alphabetic index), then by label in the current locale.
     */
    public static final Comparator<SectionIndex.Item> BY_NAME = new Comparator<SectionIndex.Item>() {
        // Created from the default locale when AppSorter is initialized, not on each comparison.
        private final Collator collator = Collator.getInstance(Locale.getDefault());

        @Override
        public int compare(SectionIndex.Item a, SectionIndex.Item b) {
            // Integer.compare cannot overflow, unlike subtracting the two ids.
            int bySection = Integer.compare(a.getSectionId(), b.getSectionId());
            if (bySection != 0) {
                return bySection;
            }
            // A null label sorts as the empty string, which the collator places before any
            // non-empty label in the same section.
            String labelA = a.getIndexLabel() == null ? "" : a.getIndexLabel();
            String labelB = b.getIndexLabel() == null ? "" : b.getIndexLabel();
            return collator.compare(labelA, labelB);
        }
    };
}
