/*
 * Contract only: list rows implement Item so that sorting and section headers can read the letter,
 * id and label.
 */
package sectionindex;

/**
 * Section-index contract of a list whose rows are grouped under letters.
 */
public interface SectionIndex {

    /**
     * A row of such a list: its section letter and id, and the label it is sorted and indexed by.
     */
    interface Item {
        char getSectionLetter();

        int getSectionId();

        String getIndexLabel();
    }
}
