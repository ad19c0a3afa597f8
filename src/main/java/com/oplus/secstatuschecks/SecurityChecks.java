/*
 * Runs a set of device integrity checks and gathers them into one JSON report built by
 * getSecurityResults. The checks cover system property values, security patch age against pending
 * OTA updates, mount options, emulator signs, debugging, the hosts file and HTTP proxy settings,
 * and SELinux enforcement. Each check clears its own static failure list, adds
 * "<ordinal>:<detail>" entries to it, and returns false on any failure. Each list is read right
 * after its check, so it only describes the latest call. Properties are read through a reflected
 * android.os.SystemProperties.get that is cached after first use, and some debugging checks are
 * native.
 */
package com.oplus.secstatuschecks;

import android.app.AppOpsManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.RemoteException;
import android.os.SystemUpdateManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SecurityChecks {

  /**
   * The ordinals are the numeric codes at the start of every failure entry, so adding or
   * reordering constants changes the codes in reports. Property checks map a key to a constant by
   * replacing dots with underscores and upper-casing it, e.g. "ro.build.tags" gives RO_BUILD_TAGS,
   * ordinal 15, so its entry reads "15:<value>".
   */
  public enum SecurityCheckType {
    EXCEPTION,
    RO_BOOT_VBMETA_DEVICE_STATE,
    RO_ADB_SECURE,
    RO_DEBUGGABLE,
    PARTITION_RO,
    PARTITION_NOSUID,
    HOSTS,
    PROXY,
    RO_BUILD_FALVOR,
    RO_PRODUCT_BOARD,
    RO_PRODUCT_BRAND,
    RO_BOARD_PLATFORM,
    RO_BUILD_PRODUCT,
    RO_HARDWARE,
    CAMERA_FLASH,
    RO_BUILD_TAGS,
    GSM_VERSION_BASEBAND,
    THIRD_PACKAGE_NUM,
    SENSOR_NUM,
    RO_PRODUCT_CPU_ABI,
    RO_BUILD_FINGERPRINT,
    RO_PRODUCT_DEVICE,
    RO_PRODUCT_MANUFACTURER,
    BOOT_CLASSPATH_OPLUS,
    TRACEPID,
    FRIDA,
    RTLD_DB_DLACTIVITY,
    DEBUGGER_CONNECTED,
    SECURITY_PATCH,
  };

  /**
   * Lazily filled by getSystemProperty on first call, then reused so the reflective lookup runs
   * once.
   */
  private static Method systemPropertiesGet = null;
  /**
   * Property name to exact required value, read by checkSystemProps. Every key must map to a
   * SecurityCheckType constant, or valueOf throws an unchecked IllegalArgumentException when that
   * key fails. An empty map makes the check pass.
   */
  static HashMap<String, String> expectedProps = new HashMap<String, String>();
  /**
   * Property name to accepted values, and in the next map to rejected values, both used by
   * checkEmulator under the same key-to-constant rule.
   */
  static HashMap<String, List> allowedPropValues = new HashMap<String, List>();
  static HashMap<String, List> forbiddenPropValues = new HashMap<String, List>();

  /**
   * Minimums for checkEmulator: with the sensor limit of 7, a device listing 6 sensors fails with
   * "18:6".
   */
  static int minThirdPackageCount = 5;
  static int minSensorCount = 7;

  /**
   * When false, checkEmulator skips the installed-app count and its permission checks entirely.
   */
  static boolean checkInstalledApps = false;

  /**
   * Zero means the camera flash feature is required. Any other value skips that check.
   */
  static int flashCheckDisabled = 0;

  /**
   * Lowercase hex SHA-256 that checkProxy compares against the digest of /etc/hosts. Any byte
   * difference in the file fails HOSTS.
   */
  static String hostsHash =
      "425c3e713d5bae19b031bc8639c20c6a23e311a54647ba1824cbf45969a11ff4";

  /**
   * Static failure lists, one per check and shared by all callers. Each owning check clears its
   * list at the start, so a later call erases what an earlier call recorded.
   */
  static List propFailures = new ArrayList<String>();
  static List partitionFailures = new ArrayList<String>();
  static List emulatorFailures = new ArrayList<String>();
  static List debugFailures = new ArrayList<String>();
  static List proxyFailures = new ArrayList<String>();
  static List patchFailures = new ArrayList<String>();

  static String logTag = "SecurityChecks";

  /**
   * Key for every pass/fail flag in the report, both the top-level combined flag and each check's
   * own object.
   */
  static String resultKey = "result";
  static String falseSuffix = ":false";

  static {
    // Loaded when the class initializes. The three native methods at the end depend on it.
    System.loadLibrary("secheck");
  }

  /**
   * Adds whole years and months of the period and drops leftover days, then takes the absolute
   * value so argument order does not matter. A gap of 1 year, 2 months and 20 days gives 14.
   */
  public static int monthsBetween(LocalDate date1, LocalDate date2) {
    Period period = Period.between(date1, date2);
    int months = period.getMonths();
    int years = period.getYears();
    return Math.abs(months + (years * 12));
  }

  /**
   * Fails if the patch property is missing, empty or longer than 10 characters. If the patch is
   * more than 4 months from today, it fails only when an OTA update is reported as available. A
   * stale patch with no pending update still passes.
   */
  public static boolean checkSecurityPatch(Context context) {
    patchFailures.clear();

    LocalDate currentDate = LocalDate.now();
    String securityPatch;

    try {
      securityPatch = getSystemProperty("ro.build.version.security_patch", "");
      if (securityPatch == null || securityPatch.equals("") || securityPatch.trim().length() > 10) {
        patchFailures.add(SecurityCheckType.SECURITY_PATCH.ordinal() + ":Prop_" + securityPatch);
        return false;
      }
    } catch (ClassNotFoundException
        | InvocationTargetException
        | NoSuchMethodException
        | IllegalAccessException e) {
      patchFailures.add(SecurityCheckType.EXCEPTION.ordinal() + ":" + e.getClass().getSimpleName());
      return false;
    }

    // The value must be an ISO yyyy-MM-dd date for parse to succeed. The length test above only
    // bounds it.
    LocalDate patchDate = LocalDate.parse(securityPatch);
    int monthsDifference = monthsBetween(currentDate, patchDate);

    if (monthsDifference > 4) {
      boolean otaUpdateAvailable;
      try {
        // Chooses the update source: one path when the feature provider reports the OTA flag
        // enabled, the OTA content provider otherwise.
        if (isGotaEnabled(context)) {
          otaUpdateAvailable = isGotaHasUpdate(context);
        } else {
          otaUpdateAvailable = checkOtaUpdateAvailable(context);
        }
      } catch (RemoteException | SecurityException | JSONException e) {
        patchFailures.add(
            SecurityCheckType.EXCEPTION.ordinal() + ":" + e.getClass().getSimpleName());
        return false;
      }

      if (otaUpdateAvailable) {
        patchFailures.add(SecurityCheckType.SECURITY_PATCH.ordinal() + ":" + monthsDifference);
        return false;
      }
    }

    return true;
  }

  /**
   * Returns the constant -2 whatever the service lookup yields. Callers read -2 as status not
   * accessible.
   */
  public static int getUpdateStatus(Context context) {
    String serviceName = "system_update";
    Object updateManager = context.getSystemService(serviceName);
    SystemUpdateManager systemUpdateManager = (SystemUpdateManager) updateManager;

    // -2 reports that the update status is not accessible
    return -2;
  }

  /**
   * Only statuses 2 through 5 count as an update available. With -2 from getUpdateStatus, it
   * records a permission failure in patchFailures and returns false.
   */
  public static boolean isGotaHasUpdate(Context context) {
    int status = -2;

    status = getUpdateStatus(context);

    Log.e("isGotaHasUpdate", "status = " + status);
    if (status == -2) {
      patchFailures.add(
          SecurityCheckType.EXCEPTION.ordinal()
              + ":app don't has permission to get SystemUpdateManager");
    }
    return status >= 2 && status <= 5;
  }

  /**
   * Queries the feature provider for rows named com.oplus.ota.use_gota and reads their
   * semicolon-separated "type:value" parameters. The first "boolean:" entry found wins, e.g.
   * "int:3;boolean:true" yields "true". Stops scanning rows once a value is found.
   */
  public static boolean isGotaEnabled(Context context) {

    Uri uri =
        Uri.parse("content://com.oplus.customize.coreapp.configmanager.configprovider.AppFeatureProvider")
            .buildUpon()
            .appendPath("app_feature")
            .build();
    Cursor cursor =
        context
            .getContentResolver()
            .query(uri, null, "featurename=?", new String[] {"com.oplus.ota.use_gota"}, null);

    String featureValue = null;

    if (cursor != null && cursor.moveToFirst()) {
      do {
        String parameters =
            cursor.getString(cursor.getColumnIndexOrThrow("parameters"));

        if (parameters != null && !parameters.isEmpty()) {
          String[] params = parameters.split(";");
          if (params.length > 0) {
            for (String value : params) {
              if (value != null && !value.isEmpty()) {
                int index = value.indexOf(":");
                // index > 0 skips entries with no colon or an empty type before it.
                if (index > 0) {
                  String type = value.substring(0, index);
                  if (type.equals("boolean")) {
                    featureValue = value.substring(index + 1);
                    break;
                  }
                }
              }
            }

            if (featureValue != null) {
              break;
            }
          }
        }
      } while (cursor.moveToNext());
    }

    // Closed on every path that got a cursor, including when no row matched.
    if (cursor != null) {
      cursor.close();
    }

    boolean result = false;
    if (featureValue != null) {
      try {
        // parseBoolean gives true only for "true" in any letter case. Anything else, including
        // "1", gives false.
        result = Boolean.parseBoolean(featureValue);
      } catch (Exception e) {
        Log.i(logTag, "getBoolean error:" + e.toString());
      }
    }

    return result;
  }

  /**
   * Tries the first OTA provider authority, then the second. It returns null when neither can be
   * acquired, otherwise the Bundle from the "callExternalGetOtaInfo" call. The client is closed in
   * finally before any exception is rethrown to the caller.
   */
  private static Bundle queryOtaPackageBundle(Context context) throws RemoteException {
    Uri ota = Uri.parse("content://com.oplus.ota/pkgList");
    Uri olota = Uri.parse("content://com.oppo.ota/pkgList");

    ContentProviderClient otaCLient = null;
    try {
      otaCLient = context.getContentResolver().acquireUnstableContentProviderClient(ota);
      if (otaCLient == null) {
        otaCLient = context.getContentResolver().acquireUnstableContentProviderClient(olota);
      }
      if (otaCLient == null) return null;
      Bundle result = otaCLient.call("callExternalGetOtaInfo", "", new Bundle());
      return result;
    } catch (RemoteException | SecurityException e) {
      throw e;
    } finally {
      if (otaCLient != null) {
        otaCLient.close();
      }
    }
  }

  /**
   * Reads the "data" string from the bundle as JSON and returns its have_update flag. For example,
   * {"have_update":true} gives true. A missing bundle, empty data or absent flag gives false, and
   * malformed JSON throws JSONException, which checkSecurityPatch records.
   */
  private static boolean checkOtaUpdateAvailable(Context context)
      throws RemoteException, JSONException {
    boolean hasUpdate = false;

    Bundle otapackage = queryOtaPackageBundle(context);
    if (otapackage == null) {
      return hasUpdate;
    }

    String otaParam = otapackage.getString("data");
    if (otaParam == null || otaParam.length() == 0) {
      return hasUpdate;
    }

    JSONObject otaInfo = new JSONObject(otaParam);
    hasUpdate = otaInfo.optBoolean("have_update");

    return hasUpdate;
  }

  private static boolean isNosuid(String str) {
    return TextUtils.equals(str, "nosuid");
  }

  /**
   * Scans /proc/mounts lines of the form "device mountpoint fstype options ...". It requires
   * read-only options on two system mount points and a nosuid option on the data mount points.
   * Each matching line is checked, so a mount point listed twice is checked twice.
   */
  public static boolean checkPartitions() {

    partitionFailures.clear();

    boolean normal = true;

    try (InputStream in = new FileInputStream(new File("/proc/mounts"));
        BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {

      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        String[] tokens = line.split(" ");

        switch (tokens[1]) {
          case "/vendor":
          case "/system_ext":
            // Only the first two characters of the options field are compared, so "ro,seclabel"
            // passes and "rw,..." fails.
            if (!TextUtils.equals(tokens[3].substring(0, 2), "ro")) {
              Log.e(logTag, "Not ro: " + tokens[3]);
              partitionFailures.add(SecurityCheckType.PARTITION_RO.ordinal() + ":" + tokens[1]);
              normal = false;
            }
            break;
          case "/data/user/0":
          case "/data":
            // Splits options on commas and needs one exact "nosuid" token, e.g. "rw,nosuid,nodev"
            // passes.
            if (Arrays.stream(tokens[3].split(",")).noneMatch(SecurityChecks::isNosuid)) {
              Log.e(logTag, "checkPartition, no nosuid: " + tokens[3]);
              partitionFailures.add(SecurityCheckType.PARTITION_NOSUID.ordinal() + ":" + tokens[1]);
              normal = false;
            }
            break;
          default:
            continue;
        }
      }
    } catch (IOException e) {
      // A read failure is recorded but leaves normal unchanged, so the method can still return
      // true.
      partitionFailures.add(
          SecurityCheckType.EXCEPTION.ordinal() + ":" + e.getClass().getSimpleName());
    }

    return normal;
  }

  /**
   * Runs the checks in a fixed order and nests each result as {"result": bool} under its own key,
   * adding the matching failure list only when it is non-empty. The top-level result is the AND of
   * all seven checks. SELinux has no failure list.
   */
  public static String getSecurityResults(Context context) {
    JSONObject results = new JSONObject();
    try {
      results.put(resultKey, true);

      boolean propResult = checkSystemProps();
      // ANDing with true leaves propResult unchanged and starts the running combined flag.
      boolean combinedResult = propResult & true;
      JSONObject propObject = new JSONObject().put(resultKey, propResult);
      results.put("property", propObject);
      if (!propFailures.isEmpty()) {
        results.put("prop failed", propFailures);
      }

      boolean securityPatchResult = checkSecurityPatch(context);
      combinedResult &= securityPatchResult;
      results.put("abnormal sec patch", new JSONObject().put(resultKey, securityPatchResult));
      if (!patchFailures.isEmpty()) results.put("abnormal sec patch failed", patchFailures);

      boolean partitionResult = checkPartitions();
      combinedResult &= partitionResult;
      results.put("partition", new JSONObject().put(resultKey, partitionResult));
      if (!partitionFailures.isEmpty()) results.put("partition failed", partitionFailures);

      boolean emulatorResult = checkEmulator(context);
      combinedResult &= emulatorResult;
      results.put("emulator", new JSONObject().put(resultKey, emulatorResult));
      if (!emulatorFailures.isEmpty()) results.put("emulator failed", emulatorFailures);

      boolean debuggableResult = checkDebuggable();
      combinedResult &= debuggableResult;
      results.put("debuggable", new JSONObject().put(resultKey, debuggableResult));
      if (!debugFailures.isEmpty()) results.put("debuggable failed", debugFailures);

      boolean proxyResult = checkProxy();
      combinedResult &= proxyResult;
      results.put("proxy", new JSONObject().put(resultKey, proxyResult));
      if (!proxyFailures.isEmpty()) results.put("proxy failed", proxyFailures);

      boolean selinuxResult = checkSelinux();
      results.put("sepolicy", new JSONObject().put(resultKey, selinuxResult));

      combinedResult &= selinuxResult;
      results.put(resultKey, combinedResult);
    } catch (JSONException e) {
      Log.e(logTag, "getSecurityResults: " + e.getClass().getSimpleName());
    }

    return results.toString();
  }

  /**
   * Fails on allowed-list mismatches, forbidden-list matches, too few sensors, a missing camera
   * flash, too few non-system apps when enabled, and a BOOTCLASSPATH without the expected
   * substring. Every failure is recorded; the method does not stop at the first one.
   */
  public static boolean checkEmulator(Context context) {
    boolean normal = true;
    emulatorFailures.clear();

    try {
      for (Map.Entry<String, List> allowedProp : allowedPropValues.entrySet()) {
        String prop = allowedProp.getKey();
        String value = getSystemProperty(prop, "");
        // An empty or unset property fails even if the allowed list contains an empty string.
        if (value != null && !value.equals("") && allowedProp.getValue().contains(value)) {
          continue;
        }
        prop = prop.replace(".", "_");
        emulatorFailures.add(SecurityCheckType.valueOf(prop.toUpperCase(Locale.US)).ordinal() + ":" + value);
        normal = false;
      }

      for (Map.Entry<String, List> forbiddenProp : forbiddenPropValues.entrySet()) {
        String prop = forbiddenProp.getKey();
        String value = getSystemProperty(prop, "");
        // Passes only for a non-empty value outside the forbidden list, so an unset property fails
        // here too.
        if (value != null && !value.equals("") && !forbiddenProp.getValue().contains(value)) {
          continue;
        }
        prop = prop.replace(".", "_");
        emulatorFailures.add(SecurityCheckType.valueOf(prop.toUpperCase(Locale.US)).ordinal() + ":" + value);
        normal = false;
      }
    } catch (ClassNotFoundException
        | NoSuchMethodException
        | InvocationTargetException
        | IllegalAccessException e) {
      emulatorFailures.add(SecurityCheckType.EXCEPTION.ordinal() + ":" + e.getClass().getSimpleName());
      normal = false;
    }

    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
    int sensorCount = sensorList.size();
    if (sensorCount < minSensorCount) {
      emulatorFailures.add(SecurityCheckType.SENSOR_NUM.ordinal() + ":" + sensorCount);
      normal = false;
    }

    PackageManager packageManager = context.getPackageManager();
    if (flashCheckDisabled == 0) {
      boolean hasCameraFlash = packageManager.hasSystemFeature("android.hardware.camera.flash");
      if (!hasCameraFlash) {
        emulatorFailures.add(SecurityCheckType.CAMERA_FLASH.ordinal() + ":" + hasCameraFlash);
        normal = false;
      }
    }

    String appOpsResult = "android:get_installed_apps";

    if (checkInstalledApps) {
      try {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int uid = packageManager.getApplicationInfo(context.getPackageName(), 0).uid;
        // A result of 0 is AppOpsManager.MODE_ALLOWED. Without it the count is skipped and a
        // permission failure is recorded instead.
        int checkOpResult = appOpsManager.checkOp(appOpsResult, uid, context.getPackageName());

        if (checkOpResult == 0) {
          String queryAllPackages = "android.permission.QUERY_ALL_PACKAGES";
          int permissionResult = context.checkSelfPermission(queryAllPackages);

          // 0 is PackageManager.PERMISSION_GRANTED.
          if (permissionResult == 0) {
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
            int thirdPartyAppCount = 0;

            for (PackageInfo packageInfo : installedPackages) {
              // Counts packages whose FLAG_SYSTEM bit is clear, i.e. not installed on the system
              // image.
              if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                thirdPartyAppCount++;
              }
            }

            if (thirdPartyAppCount < minThirdPackageCount) {
              emulatorFailures.add(SecurityCheckType.THIRD_PACKAGE_NUM.ordinal() + ":" + thirdPartyAppCount);
              normal = false;
            }
          } else {
            emulatorFailures.add(SecurityCheckType.EXCEPTION.ordinal() + ":QueryPackagePermissionDenied");
            normal = false;
          }
        } else {
          emulatorFailures.add(SecurityCheckType.EXCEPTION.ordinal() + ":GetInstallPackagePermissionDenied");
          normal = false;
        }
      } catch (PackageManager.NameNotFoundException e) {
        emulatorFailures.add(SecurityCheckType.EXCEPTION.ordinal() + ":" + e.getClass().getSimpleName());
        normal = false;
      }
    }

    // Reads the process environment variable, not a system property. A null value fails as well.
    String bootClassPath = System.getenv("BOOTCLASSPATH");
    if (bootClassPath == null || !bootClassPath.contains("oplus")) {
      emulatorFailures.add(SecurityCheckType.BOOT_CLASSPATH_OPLUS.ordinal() + falseSuffix);
      normal = false;
    }

    return normal;
  }

  /**
   * Runs all four debugging probes and records each positive one as "<ordinal>:false". Three
   * probes are native and one is the platform debugger flag.
   */
  public static boolean checkDebuggable() {
    debugFailures.clear();

    boolean normal = true;

    boolean hasTracePid = isTracePid();
    if (hasTracePid) {
      debugFailures.add(SecurityCheckType.TRACEPID.ordinal() + falseSuffix);
      normal = false;
    }

    boolean isFridaConnected = isFridaConnected();
    if (isFridaConnected) {
      debugFailures.add(SecurityCheckType.FRIDA.ordinal() + falseSuffix);
      normal = false;
    }

    boolean hasBreakpoint = hasBreakpoint();
    if (hasBreakpoint) {
      debugFailures.add(SecurityCheckType.RTLD_DB_DLACTIVITY.ordinal() + falseSuffix);
      normal = false;
    }

    boolean isDebuggerConnected = isDebuggerConnected();
    if (isDebuggerConnected) {
      debugFailures.add(SecurityCheckType.DEBUGGER_CONNECTED.ordinal() + falseSuffix);
      normal = false;
    }

    return normal;
  }

  /**
   * Fails on a hosts file whose SHA-256 differs from hostsHash, on a read or digest error, or on a
   * JVM-level HTTP proxy host or port setting.
   */
  public static boolean checkProxy() {
    proxyFailures.clear();
    boolean normal = true;

    File hosts = new File("/etc/hosts");

    try (FileInputStream fis = new FileInputStream(hosts)) {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] buffer = new byte[1024];
      int bytesRead;

      // Hashes the file in 1024-byte chunks, so file size does not affect memory use.
      while ((bytesRead = fis.read(buffer)) != -1) {
        digest.update(buffer, 0, bytesRead);
      }

      byte[] hashBytes = digest.digest();
      StringBuilder hexString = new StringBuilder();

      for (byte hashByte : hashBytes) {
        // Adding 256 forces three hex digits, and substring(1) drops the leading 1. For example,
        // byte 0x0a gives 266, then "10a", then "0a", keeping the leading zero.
        String hex = Integer.toString((hashByte & 0xFF) + 256, 16).substring(1);
        hexString.append(hex);
      }

      String currentHash = hexString.toString();

      // The buffer still holds the last chunk read, so the excerpt comes from the end of the file.
      // A file under 1024 bytes leaves zero bytes after its contents, which trim removes because
      // they fall below the space character. The excerpt is cut to 256 characters.
      String hostsContent = new String(buffer).trim();
      if (hostsContent.length() > 256) hostsContent = hostsContent.substring(0, 256);

      if (!currentHash.equals(hostsHash)) {
        proxyFailures.add(SecurityCheckType.HOSTS.ordinal() + ":" + hostsContent);
        normal = false;
      }
    } catch (NoSuchAlgorithmException | IOException e) {
      proxyFailures.add(SecurityCheckType.EXCEPTION.ordinal() + ":" + e.getClass().getSimpleName());
      normal = false;
    }

    String proxyHost = System.getProperty("http.proxyHost");
    String proxyPort = System.getProperty("http.proxyPort", "-1");

    // The port defaults to "-1", so any explicit port fails even without a host.
    if (!TextUtils.isEmpty(proxyHost) || !TextUtils.equals(proxyPort, "-1")) {
      proxyFailures.add(SecurityCheckType.PROXY.ordinal() + falseSuffix);
      normal = false;
    }

    return normal;
  }

  /**
   * Each expected property must be non-empty and equal its required value exactly. A mismatch
   * records "<ordinal>:<actual value>", and an unset property records an empty detail.
   */
  public static boolean checkSystemProps() {
    propFailures.clear();

    boolean normal = true;

    try {
      for (Map.Entry<String, String> property : expectedProps.entrySet()) {
        String name = property.getKey();
        String value = getSystemProperty(name, "");
        if (value != null && !value.equals("") && value.equals(property.getValue())) continue;
        name = name.replace(".", "_");
        propFailures.add(SecurityCheckType.valueOf(name.toUpperCase(Locale.US)).ordinal() + ":" + value);
        normal = false;
      }
    } catch (ClassNotFoundException
        | NoSuchMethodException
        | InvocationTargetException
        | IllegalAccessException e) {
      propFailures.add(SecurityCheckType.EXCEPTION.ordinal() + ":" + e.getClass().getSimpleName());
      normal = false;
    }
    return normal;
  }

  /**
   * Reads /sys/fs/selinux/enforce and reports false only when its first character is '0'. Content
   * such as "1\n", an empty file or a read error all leave it true.
   */
  public static boolean checkSelinux() {
    boolean enabled = true;
    File file = new File("/sys/fs/selinux/enforce");
    try (FileInputStream fis = new FileInputStream(file)) {
      byte[] buffer = new byte[64];
      if (fis.read(buffer) > 0 && new String(buffer).charAt(0) == '0') enabled = false;
    } catch (IOException e) {
      Log.d(logTag, "checkSepolicy: " + e.getClass().getSimpleName());
    }
    return enabled;
  }

  /**
   * Invokes the static SystemProperties.get(String, String) through reflection and casts the
   * result. Lookup failures surface as the declared checked exceptions, which each caller records
   * as an EXCEPTION entry.
   */
  public static String getSystemProperty(String key, String defaultValue)
      throws ClassNotFoundException,
          IllegalAccessException,
          NoSuchMethodException,
          InvocationTargetException {
    if (systemPropertiesGet == null)
      systemPropertiesGet =
          Class.forName("android.os.SystemProperties")
              .getMethod("get", String.class, String.class);
    return (String) systemPropertiesGet.invoke(null, key, defaultValue);
  }

  public static boolean isDebuggerConnected() {
    return Debug.isDebuggerConnected();
  }

  /**
   * Implemented in the library loaded by the static block. checkDebuggable treats a true return
   * from any of these three as a failure.
   */
  public static native boolean hasBreakpoint();

  public static native boolean isTracePid();

  public static native boolean isFridaConnected();
}
