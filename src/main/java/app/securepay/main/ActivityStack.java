/*
 * Keeps a class-locked, process-wide list of activities so they can all be finished together. push
 * adds each activity once and remove drops it; finishAllExcept finishes the others, then leaves
 * only the kept one listed.
 */
package app.securepay.main;

import android.app.Activity;

import com.oplus.securepay.util.SecurePayLog;

import java.util.LinkedList;

public abstract class ActivityStack {

    /**
     * Null until the first push; the other methods treat null as empty.
     */
    private static LinkedList<Activity> activities;

    public static synchronized void finishAll() {
        finishAllExcept(null);
    }

    public static synchronized void finishAllExcept(Activity activity) {
        if (activities == null || activities.isEmpty()) {
            return;
        }
        Activity except = null;
        for (Activity item : activities) {
            if (item == null) {
                continue;
            }
            // Identity test: a null argument matches nothing, so all are finished; ones already
            // finishing or destroyed are skipped here but still dropped from the list.
            if (activity == null || activity != item) {
                if (!item.isFinishing() && !item.isDestroyed()) {
                    SecurePayLog.debugTagged("GlobalActivities", "finish activity:" + item);
                    item.finish();
                }
            } else {
                except = item;
            }
        }
        // Clearing after the loop avoids changing the list while iterating over it.
        activities.clear();
        if (except != null) {
            activities.add(except);
        }
    }

    public static synchronized boolean hasActivities() {
        if (activities == null || activities.isEmpty()) {
            return false;
        }
        return true;
    }

    public static synchronized void push(Activity activity) {
        if (activities == null) {
            activities = new LinkedList<>();
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void remove(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }
}
