package app.pkginfo;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.oplus.epona.Epona;

import java.util.List;

import android.util.Log;

public abstract class PackageUtils {

    /**
     * Find the package name
     *
     * @param uid the uid
     * @param pid the pid
     * @return the package name
     */
    public static String getPackageName(int uid, int pid) {
        // Without a context there is no way to look anything up, so the empty string stands for
        // "unknown".
        Context ctx = Epona.getContext();
        if (ctx == null) {
            return "";
        }
        final String[] names = ctx.getPackageManager().getPackagesForUid(uid);
        // A uid shared by several packages returns more than one name. In that case, or when there
        // is none, fall back to matching the running process by pid.
        return (names != null && names.length == 1) ? names[0] : findProcessName(ctx, pid);
    }

    /**
     * Get the application processName
     *
     * @param appProcess the process info
     * @return the processName
     */
    private static String getProcessName(RunningAppProcessInfo appProcess) {
        if (appProcess.pkgList != null && appProcess.pkgList.length != 0) {
            return appProcess.pkgList[0];
        } else {
            String processName = appProcess.processName;
            // Strips a ":suffix" process name back to its package, e.g. "pkg:remote" becomes
            // "pkg".
            int sep = processName.indexOf(":");
            if (sep != -1) {
                processName = processName.substring(0, sep);
            }
            return processName;
        }
    }

    /**
     * Get the application processName
     *
     * @param ctx the context
     * @param pid the process pid
     * @return the processName
     */
    private static String findProcessName(Context ctx, int pid) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (RunningAppProcessInfo appProcess : appProcesses) {
                // A failure on one entry is only logged, and the loop moves on to the next
                // process.
                try {
                    if (appProcess.pid == pid) {
                        return getProcessName(appProcess);
                    }
                } catch (Exception e) {
                    Log.d("Prinodor->PackageUtils", String.format("get processName form running app processes exception %s", e.getMessage()));
                }
            }
        }
        // Also reached when the ActivityManager is unavailable or no running process has this pid.
        return "";
    }

}
