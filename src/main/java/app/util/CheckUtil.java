/*
 * Checks which app is calling into this process over Binder, and whether packages exist.
 * getCallerPackage maps the Binder calling uid to one package name, and also uses the pid when
 * several packages share that uid. getCallerSignatureHash hashes that package's signing
 * certificates through getSignatureHash and HexUtil, and readRawLines loads a raw resource as
 * non-empty lines. verifyCaller joins these: the app's own package passes, and any other caller
 * must appear in the granted list as "package|hash" or a SecurityException is thrown. The caller
 * lookups only describe a remote app on a thread that is handling an incoming Binder call.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Resources;
import android.os.Binder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.securepay.main.RawIds;

public abstract class CheckUtil {
    /**
     * isPackageInstalled
     *
     * @param packageName packageName
     * @return isPackageInstalled
     */
    public static boolean isPackageInstalled(String packageName) {
        // Any failure yields false rather than propagating, including the NameNotFoundException
        // that getApplicationInfo throws for an absent package; the returned ApplicationInfo
        // itself is discarded.
        try {
            // The literal text "null" is treated like a missing name, so a string built from a
            // null reference never triggers a lookup.
            if (packageName != null && !packageName.isEmpty() && !packageName.equals("null")) {
                int flag = 0;
                Context context = AppContextHolder.getContext();
                PackageManager pm = context.getPackageManager();
                pm.getApplicationInfo(packageName, flag);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * isComponentExisted
     *
     * @param component component
     * @return isComponentExisted
     */
    public static boolean isComponentExisted(String component) {
        try {
            if (component == null || component.isEmpty()) {
                return false;
            }
            int flag = 0;
            final String pkgSp = "/";
            // The component must look like "package/class", and only the text before the first
            // slash is checked, so "a.b/.Main" looks up "a.b" and the class part is never
            // verified.
            int index = component.indexOf(pkgSp.charAt(0));
            if (index < 0) {
                return false;
            }

            Context context = AppContextHolder.getContext();
            PackageManager pm = context.getPackageManager();
            String packageName = component.substring(0, index);
            pm.getApplicationInfo(packageName, flag);
            return true;
        } catch (Exception exception) {
            LogUtil.debug("CheckUtil", "checkComponentExisted error " + exception.getMessage());
            return false;
        }
    }

    /**
     * getSignatureHash
     *
     * @param signatures signatures
     * @return SignatureHash
     */
    public static String getSignatureHash(Signature[] signatures) {
        MessageDigest md5;
        try {
            // All signers feed one SHA-256 digest in array order, so the result depends on signer
            // order; the 32-byte digest becomes 64 uppercase hex characters. The array must be
            // non-null, and an empty array still gives the hash of no input.
            md5 = MessageDigest.getInstance("SHA-256");
            for (Signature sign : signatures) {
                md5.update(sign.toByteArray());
            }
            return HexUtil.toHexString(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.error("CheckUtil", "digest error: " + e.getMessage());
        }
        // Reached only when the platform has no SHA-256 provider.
        return null;
    }

    /**
     * getCallerSignatureHash
     *
     * @param context context
     * @return getCallerSignatureHash
     */
    public static String getCallerSignatureHash(Context context) {
        String packName = CheckUtil.getCallerPackage(context);
        if (packName != null) {
            PackageManager pm = context.getPackageManager();
            try {
                // GET_SIGNING_CERTIFICATES with getApkContentsSigners gives the package's current
                // signers. Null comes back when the caller cannot be resolved, the package is
                // gone, or no signing info exists.
                PackageInfo pi = pm.getPackageInfo(packName, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo si;
                if (pi != null && (si = pi.signingInfo) != null) {
                    Signature[] signatures = si.getApkContentsSigners();
                    if (signatures != null) {
                        return getSignatureHash(signatures);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.error("CheckUtil", "getCallerFingerByBinder error: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * getCallerPackage
     *
     * @param context context
     * @return getCallerPackage
     */
    public static String getCallerPackage(Context context) {
        int callingPid = Binder.getCallingPid();
        int callingUid = Binder.getCallingUid();

        PackageManager pm = context.getPackageManager();
        // Several packages can share one uid, so a single match is returned directly and only
        // multiple matches need the process lookup below.
        String[] packages = pm.getPackagesForUid(callingUid);
        if (packages == null || packages.length == 0) {
            return null;
        }

        if (1 == packages.length) {
            return packages[0];
        }

        Object obj = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager activityManager = (ActivityManager) obj;
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos != null) {
            // The running process with the same pid and uid decides. A process hosting more than
            // one package is ambiguous, so the search stops there and null is returned.
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == callingPid && info.uid == callingUid) {
                    if (info.pkgList != null && info.pkgList.length == 1) {
                        return info.pkgList[0];
                    }

                    LogUtil.info("CheckUtil", "invalid info.pkgList: " + Arrays.toString(info.pkgList));
                    break;
                }
            }
        }

        return null;
    }

    /**
     * 获取raw文件里的每行数据
     *
     * @param context context
     * @param id      rawId
     * @return 返回文件每行数据
     */
    public static List<String> readRawLines(Context context, int id) {
        List<String> lines = new ArrayList<>();

        // try-with-resources closes the raw stream; the reader only wraps that stream and is not
        // closed separately.
        try (InputStream in = context.getResources().openRawResource(id)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line = reader.readLine();
            while (line != null) {
                // Empty lines are dropped, but lines holding only spaces are kept as they are,
                // because nothing is trimmed.
                if (!line.isEmpty()) {
                    lines.add(line);
                }
                line = reader.readLine();
            }
        } catch (Resources.NotFoundException | IOException e) {
            // On a missing resource or a read error the lines read so far are returned, so callers
            // always get a non-null list.
            LogUtil.error("CheckUtil", "get raw list error: " + e.getMessage());
        }
        return lines;
    }

    /**
     * verifyCaller
     *
     * @param context context
     * @param stage   stage
     */
    public static void verifyCaller(Context context, String stage) {
        String caller = CheckUtil.getCallerPackage(context);
        String packageName = context.getPackageName();
        // Calls from the app itself are tracked as a start and skip the signature check.
        if (Objects.equals(caller, packageName)) {
            // Inner app.
            TrackUtil.trackCommonData(context, "start", "this is a start message!", stage);
            return;
        }

        // The hash is uppercase hex from HexUtil, so lines in the granted list must spell it the
        // same way to pass the exact string match below.
        String sha256Finger = CheckUtil.getCallerSignatureHash(context);
        // check the caller is mibedex app by SHA-256 finger.
        List<String> list = CheckUtil.readRawLines(context, RawIds.grantedCallers);

        // check the caller is mibedex app by Package with SHA-256 finger.
        if (!list.contains(caller + "|" + sha256Finger)) {
            // Reached when "caller|hash" is not an exact line of the list; a null caller or hash
            // appears as the text "null" in that key. The denial is logged, reported as an error
            // event and then thrown.
            String message = caller + "[" + sha256Finger + "] Denied: not granted";
            LogUtil.errorWithTrack("CheckUtil", message);
            throw new SecurityException(message);
        } else {
            TrackUtil.trackCommonData(context, "start", "called by MibeDex", stage);
        }
    }
}
