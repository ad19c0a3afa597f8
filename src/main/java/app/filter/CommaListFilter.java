/*
 * Holds the entries of a comma-separated string, as split by SecurePayUtils, and answers whether a
 * given string is one of them.
 */
package app.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.oplus.securepay.util.SecurePayUtils;

public class CommaListFilter {
    private List entries = new CopyOnWriteArrayList<>();

    public CommaListFilter(String input) {
        entries.clear();

        List items = SecurePayUtils.splitCommaList(input);
        // An empty input gives null, and so no entries.
        if (items != null) {
            entries.addAll(items);
        }
    }

    public boolean isListed(String key) {
        Integer size = entries.size();
        // An empty list answers false without searching; contains would give the same answer.
        if (size == 0) {
            return false;
        }

        return entries.contains(key);
    }
}
