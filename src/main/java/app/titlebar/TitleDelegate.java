/*
 * Shortens an activity title to the text after its last slash.
 */
package app.titlebar;

import android.app.Activity;
import android.util.Log;

public abstract class TitleDelegate {
    public static String lastPathSegment(String path) {
        // Splitting "a/b/c" gives [a, b, c] and returns "c". Trailing empty parts are dropped, so
        // "a/b/" returns "b". A string made only of slashes yields an empty array and raises
        // ArrayIndexOutOfBoundsException.
        String[] parts = path.split("\\/");
        return parts[parts.length - 1];
    }
    
    // Replaces the activity title with its last "/"-separated segment
    public static void shortenTitle(Activity activity) {
        String fullTitle = activity.getTitle().toString();
        Log.d("TitleDelegate", "setTitle fullTitle:" + fullTitle);
        activity.setTitle(lastPathSegment(fullTitle));
    }
}
