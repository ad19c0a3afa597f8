/*
 * Derives a user id from a uid by integer division.
 */
package sysprop;

import android.os.Process;

/**
 * User ids for platforms without the maker's wrapper API: a uid holds the user id times
 * PER_USER_RANGE plus the app id.
 */
public abstract class UserIdUtils {
    private static final int PER_USER_RANGE = 100000;

    public static int getCurrentUserId() {
        return getUserId(Process.myUid());
    }

    public static int getUserId(int uid) {
        // Worked examples: uid 1010123 gives user 10, and uid 10123 gives user 0.
        return uid / PER_USER_RANGE;
    }
}
