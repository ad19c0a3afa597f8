/*
 * Marks a check entry as a category that holds its own child check items.
 */
package app.checklist;

import java.util.ArrayList;
import java.util.List;

public class CheckCategory extends CheckItem {

    public List<CheckItem> items = new ArrayList<>();
}
