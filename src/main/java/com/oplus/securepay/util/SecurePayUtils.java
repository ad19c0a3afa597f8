/*
 * Stateless static helpers for the protected-payment feature. They cover package queries, brand
 * and OS version checks, intents that open settings or the app market, and a force-enable
 * notification and dialog. Most package lookups catch NameNotFoundException and return a fallback
 * such as false, 0, null or the package name, so callers must handle those values rather than
 * exceptions. The notification and the dialog build the same explicit settings intent from an
 * ApplicationInfo. splitCommaList and joinWithComma convert between comma-joined strings and
 * lists.
 */
package com.oplus.securepay.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.OplusActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.OplusPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.theme.COUIThemeOverlay;
import com.oplus.os.OplusBuild;
import com.oplus.wrapper.content.pm.IPackageDeleteObserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import app.checklist.AppListStorage;
import app.checklist.SecurePayConfigStore;
import app.platform.PlatformException;
import app.securepay.main.ApplicationItem;
import app.securepay.main.DimenIds;
import app.securepay.main.DimenIds2;
import app.securepay.main.DrawableIds;
import app.securepay.main.ResourceIds;
import packages.delete.PackageDeleteListener;
import packages.delete.PackageManagerNative;
import deletion.PackageException;
import service.ConnectCallback;
import service.ServiceConnector;

public abstract class SecurePayUtils {
   /**
    * This content provider is called with the method name isSystemSupport, and its result bundle
    * is read under the key result.
    */
   private static final Uri riskDetectUri = Uri.parse("content://com.oplus.phonemanager.RiskDetectDataProvider");

   public static boolean isPackageInstalled(Context context, String packageName) {
      PackageInfo packageInfo = null;

      try {
         // Flags 0 requests only basic package info. A missing package throws and leaves
         // packageInfo null, so the method returns false.
         packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
      }

      return packageInfo != null;
   }

   public static boolean isRealmeBrand() {
      return TextUtils.equals("realme", "oppo");
   }

   public static boolean isDisabledSystemApp(ApplicationInfo appInfo) {
      // Flag 1 is ApplicationInfo.FLAG_SYSTEM, so only a disabled system app returns true; a null
      // info returns false.
      return appInfo == null ? false : !appInfo.enabled && (appInfo.flags & 1) != 0;
   }

   public static boolean isScreenOn(Context context) {
      // "power" is Context.POWER_SERVICE. A missing manager counts as the screen being off.
      PowerManager pm = (PowerManager)context.getSystemService("power");
      return pm != null && pm.isInteractive();
   }

   public static boolean isMarketVersionSupported(Context context) {
      boolean versionSupported = false;

      try {
         // Flag 128 is PackageManager.GET_META_DATA. A missing package is logged and leaves the
         // result false.
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.heytap.market", 128);
         if (packageInfo == null) {
            return false;
         }

         // Support requires a long version code of at least 7200.
         versionSupported = packageInfo.getLongVersionCode() >= 7200L;
      } catch (PackageManager.NameNotFoundException e) {
         SecurePayLog.errorTagged("Utils", e.getMessage());
      }

      return versionSupported;
   }

   public static boolean isShieldSupported(Context context) {
      boolean supported = hasComponentForAction(context, "cn.rockycore.action.manager.mkey", 2);
      SecurePayLog.debugTagged("Utils", "isSupportShield=" + supported);
      return false;
   }

   public static boolean isWalletSupported(Context context) {
      String pkg = ServiceHelper.getWalletPackage(context);
      Intent tsmService = new Intent(ServiceHelper.getTsmServiceAction(pkg));
      tsmService.setPackage(pkg);
      boolean supported = hasComponentForAction(context, ServiceHelper.getTsmServiceAction(pkg), 2);
      SecurePayLog.debugTagged("Utils", "isSupportWallet=" + supported);
      return supported;
   }

   public static boolean isSystemApp(Context context, String packageName) {
      PackageManager pm = context.getPackageManager();
      PackageInfo pInfo = null;

      try {
         pInfo = pm.getPackageInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
      }

      if (pInfo == null) {
         return false;
      } else {
         ApplicationInfo applicationInfo = pInfo.applicationInfo;
         // Flag 1 is FLAG_SYSTEM and flag 128 is FLAG_UPDATED_SYSTEM_APP, so preinstalled apps
         // count as system apps even after they have been updated.
         return (applicationInfo.flags & 1) != 0 || (applicationInfo.flags & 128) != 0;
      }
   }

   public static boolean isSystemSupportSmartShield(Context context) {
      BaseBundle bundle = null;
      if (context == null) {
         SecurePayLog.errorTagged("Utils", "[isSystemSupportSmartShield], context is null");
         return false;
      } else {
         try {
            // Any failure of the provider call is caught below. A null context, a null bundle and
            // an exception all yield false.
            bundle = context.getContentResolver().call(riskDetectUri, "isSystemSupport", null, null);
            if (bundle == null) {
               SecurePayLog.error("isSystemSupportSmartShield, bundle is null");
               return false;
            } else {
               boolean isSystemSupportSmartShield = bundle.getBoolean("result");
               SecurePayLog.debugTagged("Utils", "isSystemSupportSmartShield = " + isSystemSupportSmartShield);
               return isSystemSupportSmartShield;
            }
         } catch (Exception e) {
            SecurePayLog.errorTagged("Utils", "[isSystemSupportSmartShield], Exception=" + e.getMessage());
            return false;
         }
      }
   }

   public static void killApp(Context context, ApplicationInfo applicationInfo, String reason) {
      if (applicationInfo != null && context != null) {
         try {
            // Builds an explicit service intent carrying the target's uid, the user id derived
            // from that uid, the package name, type 13 and a fixed caller and reason. The reason
            // parameter is only logged, and any exception from startService is logged.
            Intent intent = new Intent();
            intent.setAction("oplus.intent.action.REQUEST_CLEAR_SPEC_APP");
            intent.setPackage("com.oplus.athena");
            intent.putExtra("caller_package", "securepay.exit_protected_app_kill");
            intent.putExtra("uid", applicationInfo.uid);
            intent.putExtra("user_id", SystemCompat.getUserId(applicationInfo.uid));
            intent.putExtra("p_name", applicationInfo.packageName);
            intent.putExtra("type", 13);
            intent.putExtra("reason", "securepay.exit_protected_app_kill");
            context.startService(intent);
            SecurePayLog.debugTagged("Utils", "killApp reason: " + reason);
         } catch (Exception e) {
            SecurePayLog.errorTagged("Utils", "killApp Exception:" + e);
         }
      } else {
         SecurePayLog.warning("Utils", "killApp failed! applicationInfo or context is null.");
      }
   }

   private static void openAppSettings(final ApplicationInfo applicationInfo, final Context context, final DialogInterface dialog, int whichButton) {
      try {
         Intent appDetailIntent = new Intent();
         appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         appDetailIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
         // The package: URI selects the app whose details page opens. The dialog is dismissed
         // whether or not the activity starts.
         appDetailIntent.setData(Uri.fromParts("package", applicationInfo.packageName, null));
         appDetailIntent.setPackage("com.android.settings");
         context.startActivity(appDetailIntent);
      } catch (Exception e) {
         SecurePayLog.warning("Utils", e.getMessage());
      }

      dialog.dismiss();
   }

   private static void dismissAndFinish(final boolean finish, final Context context, final DialogInterface dialog, int whichButton) {
      // The dialog is dismissed first. The context is finished only when finish is set and the
      // context really is an Activity.
      dialog.dismiss();
      if (finish && context instanceof Activity) {
         ((Activity)context).finish();
      }
   }

   // Replaces the middle third of the string with '*'; strings shorter than 3 are fully masked.
   public static String maskString(String originStr) {
      // A null or empty input returns an empty string. For "13812345678", the length 11 gives a
      // third of 3, so characters 3 to 5 are masked and the result is "138***45678".
      if (TextUtils.isEmpty(originStr)) {
         return "";
      } else {
         int length = originStr.length() / 3;
         if (length == 0) {
            return originStr.replaceAll(".", "*");
         } else {
            String mask = originStr.substring(length, length * 2).replaceAll(".", "*");
            return new StringBuilder(originStr).replace(length, length * 2, mask).toString();
         }
      }
   }

   public static void showForceEnableNotification(Context context, final ApplicationInfo applicationInfo, String packageName) {
      if (context != null) {
         // "notification" is Context.NOTIFICATION_SERVICE. A null context does nothing.
         NotificationManager notificationMgr = (NotificationManager)context.getSystemService("notification");
         if (notificationMgr == null) {
            SecurePayLog.debugTagged("Utils", "get notification manager fail ! notification manager is null.");
         } else {
            String channelId = "mba_force_enable_suggest_channel";
            // Importance 4 is NotificationManager.IMPORTANCE_HIGH. The channel is created on every
            // call before the notification that uses it is posted.
            NotificationChannel channel = new NotificationChannel("mba_force_enable_suggest_channel", "mba", 4);
            notificationMgr.createNotificationChannel(channel);
            Intent resultIntent = new Intent();
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            resultIntent.setData(Uri.fromParts("package", applicationInfo.packageName, null));
            resultIntent.setPackage("com.android.settings");
            // A PendingIntent must declare FLAG_IMMUTABLE or FLAG_MUTABLE on Android 12 and later.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
            CharSequence applicationName = context.getPackageManager().getApplicationLabel(applicationInfo);
            // The package name stands in when the app has no label.
            if (TextUtils.isEmpty(applicationName)) {
               applicationName = applicationInfo.packageName;
            }

            Notification notification = new Notification.Builder(context, channelId)
               .setSmallIcon(DrawableIds.notificationIcon)
               .setContentTitle(context.getString(ResourceIds.forceEnableNotificationTitle, applicationName))
               .setContentText(context.getString(ResourceIds.forceEnableMessage, applicationName, packageName))
               .setWhen(System.currentTimeMillis())
               .setAutoCancel(true)
               .setContentIntent(resultPendingIntent)
               .build();
            // The fixed id 3001 makes each new force-enable notification replace the previous one.
            notificationMgr.notify(3001, notification);
         }
      }
   }

   public static void connectService(Context context, String action, ConnectCallback callback) {
      try {
         // Binding failures arrive as PlatformException and are only logged.
         ServiceConnector.bindService(context, action, callback, 0);
      } catch (PlatformException e) {
         SecurePayLog.errorTagged("Utils", e.getMessage());
      }
   }

   public static void invokeSafely(String packageName, PackageDeleteListener listener) {
      try {
         // the callee may throw PackageException without declaring it
         if (false) {
            throw (PackageException) null;
         }
         PackageManagerNative.deletePackage(packageName, listener, 0);
      } catch (PackageException e) {
         SecurePayLog.errorTagged("Utils", e.getMessage());
      }
   }

   public static void deletePackage(OplusPackageManager oplusPackageManager, String packageName, IPackageDeleteObserver observer) {
      try {
         // Deletion flags are 0, and a RemoteException from the binder is only logged.
         oplusPackageManager.deletePackage(packageName, observer, 0);
      } catch (RemoteException e) {
         SecurePayLog.errorTagged("Utils", e.getMessage());
      }
   }

   public static List splitCommaList(String commaStr) {
      // A null or empty input returns null. Otherwise the tokens come back in a mutable ArrayList,
      // and TextUtils.split keeps empty tokens, so "a,,b" gives three items.
      if (TextUtils.isEmpty(commaStr)) {
         return null;
      } else {
         String[] tokens = TextUtils.split(commaStr, ",");
         return tokens != null && tokens.length != 0 ? new ArrayList(Arrays.asList(tokens)) : null;
      }
   }

   public static void refreshRVersionCheck(Context context) {
      // The init flag is stored before the current enabled list is saved as the protected app list
      // with mode 1.
      SharedPreferencesUtil.putBoolean(context, "app_list_init", true);
      List<String> packageList = SecurePayConfigStore.INSTANCE.getEnabledList();
      SecurePayLog.debugTagged("Utils", "updateRVersionCheck " + packageList.toString());
      AppListStorage.saveProtectedAppList(context, packageList, 1);
   }

   public static Drawable scaleDrawable(Context context, Drawable originDrawable, int width, int height) {
      // getOpacity -1 is PixelFormat.OPAQUE. Opaque drawables use RGB_565 without alpha, and all
      // others use ARGB_8888.
      Bitmap.Config config = originDrawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
      Bitmap bmp = Bitmap.createBitmap(width, height, config);
      int oldWidth = originDrawable.getIntrinsicWidth();
      int oldHeight = originDrawable.getIntrinsicHeight();
      // The scale factors map the intrinsic size onto the target: a 192x192 icon scaled to 96x96
      // gets 0.5 on both axes.
      float scaleW = (float)width / (float)oldWidth;
      float scaleH = (float)height / (float)oldHeight;
      Matrix matrix = new Matrix();
      matrix.postScale(scaleW, scaleH);
      Canvas canvas = new Canvas(bmp);
      canvas.concat(matrix);
      // Bounds are the intrinsic size, so the canvas matrix alone produces the target size. A
      // target width or height of zero or less makes createBitmap throw IllegalArgumentException,
      // which getAppIconAndLabelScaled catches.
      originDrawable.setBounds(0, 0, oldWidth, oldHeight);
      originDrawable.draw(canvas);
      return new BitmapDrawable(context.getResources(), bmp);
   }

   public static String joinWithComma(List strList) {
      // This is the inverse of splitCommaList. A null or empty list returns null, and the trailing
      // comma is cut, so ["a","b"] becomes "a,b".
      if (strList != null && !strList.isEmpty()) {
         StringBuilder sb = new StringBuilder();

         for (String str : (List<String>) strList) {
            sb.append(str).append(",");
         }

         sb.setLength(sb.length() - 1);
         return sb.toString();
      } else {
         return null;
      }
   }

   public static int randomInRange(int min, int max) {
      // Both bounds are inclusive: (3, 5) returns 3 plus nextInt(3), which is 3, 4 or 5. A
      // non-positive bound or min greater than max returns 0.
      if (min > 0 && max > 0 && min <= max) {
         return min == max ? min : min + new Random().nextInt(max - min + 1);
      } else {
         return 0;
      }
   }

   public static boolean containsItem(Collection collection, Object item) {
      // A null or empty collection, or a null item, returns false without calling contains.
      if (collection != null && !collection.isEmpty()) {
         return item == null ? false : collection.contains(item);
      } else {
         return false;
      }
   }

   public static boolean containsPackageName(List appItems, String packageName) {
      if (TextUtils.isEmpty(packageName)) {
         return false;
      } else {
         if (appItems != null && appItems.size() > 0) {
            for (ApplicationItem item : (List<ApplicationItem>) appItems) {
               // Calling equals on packageName means items with a null package name simply don't
               // match.
               if (packageName.equals(item.getPackageName())) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   private static Uri buildOapsUri(Context context) {
      String rtp = "";
      String t = "";
      String goback = "";

      try {
         // Each query value is URL-encoded as UTF-8. If encoding throws, the values not yet
         // encoded stay empty in the URI.
         rtp = URLEncoder.encode("secure_pay", "utf-8");
         t = URLEncoder.encode(context.getResources().getString(ResourceIds.marketPageTitle), "utf-8");
         goback = URLEncoder.encode("1", "utf-8");
      } catch (UnsupportedEncodingException e) {
         SecurePayLog.errorTagged("Utils", e.getMessage());
      }

      String uriStr = "oaps://mk/recapp?rtp=" + rtp + "&t=" + t + "&goback=" + goback;
      return Uri.parse(uriStr);
   }

   public static List getTopAppInfos() {
      try {
         OplusActivityManager oam = new OplusActivityManager();
         // On success this returns the manager's list as is. Any exception gives a new empty list,
         // so callers never receive null from the catch path.
         List topAllAppCards = oam.getAllTopAppInfos();
         return topAllAppCards;
      } catch (Exception e) {
         SecurePayLog.errorTagged("Utils", e.getMessage());
         return new ArrayList();
      }
   }

   public static Object[] getAppIconAndLabel(Context context, String pkg, boolean drawIcon) {
      // Uses the default app icon size dimension.
      return getAppIconAndLabelScaled(context, pkg, drawIcon, DimenIds2.appIconSize);
   }

   /**
    * Returns a two-element array: index 0 is the Drawable and index 1 is the String label. An
    * unknown package gets the platform's default app icon and its own package name as label.
    */
   public static Object[] getAppIconAndLabelScaled(Context context, String pkg, boolean drawIcon, int iconSizeDimen) {
      PackageManager pm = context.getPackageManager();
      Drawable d = null;
      String label = pkg;

      try {
         ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
         d = ai.loadIcon(pm);
         label = ai.loadLabel(pm).toString();
      } catch (PackageManager.NameNotFoundException e) {
         d = ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
      }

      if (drawIcon && d != null) {
         // The dimension resource is converted to whole pixels, giving a square target. If scaling
         // throws, the unscaled icon is kept.
         int size = context.getResources().getDimensionPixelSize(iconSizeDimen);

         try {
            d = scaleDrawable(context, d, size, size);
         } catch (IllegalArgumentException e) {
            SecurePayLog.warning("Utils", e.toString());
         }
      }

      return new Object[]{d, label};
   }

   public static String getAppLabel(Context context, String pkg) {
      PackageManager pm = context.getPackageManager();
      // The package name is the fallback label when the package is not found.
      String label = pkg;

      try {
         ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
         label = ai.loadLabel(pm).toString();
      } catch (PackageManager.NameNotFoundException e) {
      }

      return label;
   }

   public static long getLastUpdateTime(Context context, String pkg) {
      // Stays 0 when the package is not found.
      long lastUpdateTime = 0L;

      try {
         PackageManager pm = context.getPackageManager();
         PackageInfo pi = pm.getPackageInfo(pkg, 0);
         lastUpdateTime = pi.lastUpdateTime;
      } catch (PackageManager.NameNotFoundException e) {
         SecurePayLog.error("NameNotFoundException: " + e.getMessage());
      }

      return lastUpdateTime;
   }

   public static long getLongVersionCode2(Context context, String pkg) {
      // Stays 0 when the package is not found.
      long longVersionCode = 0L;

      try {
         PackageManager pm = context.getPackageManager();
         PackageInfo pi = pm.getPackageInfo(pkg, 0);
         longVersionCode = pi.getLongVersionCode();
      } catch (PackageManager.NameNotFoundException e) {
         SecurePayLog.error("NameNotFoundException: " + e.getMessage());
      }

      return longVersionCode;
   }

   public static ApplicationInfo getApplicationInfo2(Context context, String pkg) {
      // A null context or an unknown package yields null.
      if (context == null) {
         return null;
      } else {
         ApplicationInfo ai = null;

         try {
            ai = context.getPackageManager().getApplicationInfo(pkg, 512);
         } catch (PackageManager.NameNotFoundException e) {
            SecurePayLog.warning("Utils", e.getMessage());
         }

         return ai;
      }
   }

   public static AlertDialog createForceEnableDialog(Context context, ApplicationInfo applicationInfo, String packageName, boolean finish) {
      // The theme wrapper and its overlays are applied before the builder is created, so the
      // dialog inflates with them.
      ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, DimenIds.dialogTheme);
      COUIThemeOverlay.getInstance().applyThemeOverlays(contextThemeWrapper);
      COUIAlertDialogBuilder dialogBuilder = new COUIAlertDialogBuilder(contextThemeWrapper);
      // The dialog is not cancelable, so only its two buttons close it.
      dialogBuilder.setCancelable(false);
      CharSequence applicationName = context.getPackageManager().getApplicationLabel(applicationInfo);
      if (TextUtils.isEmpty(applicationName)) {
         applicationName = applicationInfo.packageName;
      }

      dialogBuilder.setTitle(context.getString(ResourceIds.forceEnableDialogTitle, applicationName));
      dialogBuilder.setMessage(context.getString(ResourceIds.forceEnableMessage, applicationName, packageName));
      DialogInterface.OnClickListener positionClickListener = (dialog, whichButton) -> openAppSettings(applicationInfo, context, dialog, whichButton);
      DialogInterface.OnClickListener negativeListener = (dialog, whichButton) -> dismissAndFinish(finish, context, dialog, whichButton);
      dialogBuilder.setPositiveButton(context.getString(ResourceIds.goToSettings), positionClickListener);
      dialogBuilder.setNegativeButton(context.getString(ResourceIds.cancel), negativeListener);
      final AlertDialog dialog = dialogBuilder.create();
      Window dialogWindow = dialog.getWindow();
      if (dialogWindow != null) {
         // Type 2038 is WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, which lets the dialog
         // show from a non-Activity context.
         if (!(context instanceof Activity)) {
            dialogWindow.setType(2038);
         }

         SystemCompat.disableHomeMenuKey("Utils", dialogWindow);
      }

      // The dialog is created but not shown; the caller must call show.
      return dialog;
   }

   public static String getTopActivityName() {
      // An empty string is returned when no top component is found or the call throws
      // RemoteException.
      String nameStr = "";

      try {
         OplusActivityManager oam = new OplusActivityManager();
         ComponentName componentName = oam.getTopActivityComponentName();
         if (componentName != null) {
            nameStr = componentName.getClassName();
         }
      } catch (RemoteException e) {
         SecurePayLog.errorTagged("Utils", "getTopActivityName error is " + e.getMessage());
      }

      return nameStr;
   }

   public static void openMarketToDownload(Context context) {
      // The market is opened only when its installed version passes isMarketVersionSupported;
      // otherwise the call is just logged.
      if (isMarketVersionSupported(context)) {
         SecurePayLog.debugTagged("Utils", "goDownloadApps");

         try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            if (!(context instanceof Activity)) {
               // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.setPackage("com.heytap.market");
            Uri uri = buildOapsUri(context);
            intent.setData(uri);
            context.startActivity(intent);
         } catch (Exception e) {
            SecurePayLog.errorTagged("Utils", e.getMessage());
         }
      } else {
         SecurePayLog.debugTagged("Utils", "not support oaps");
      }
   }

   // componentType: 0 = activity, 1 = broadcast receiver, 2 = service
   public static boolean hasComponentForAction(Context context, String action, int componentType) {
      // An empty action, or a componentType other than 0, 1 or 2, leaves no results and returns
      // false.
      if (TextUtils.isEmpty(action)) {
         return false;
      } else {
         List resolves = null;
         PackageManager pm = context.getPackageManager();
         switch (componentType) {
            case 0:
               resolves = pm.queryIntentActivities(new Intent(action), 0);
               break;
            case 1:
               resolves = pm.queryBroadcastReceivers(new Intent(action), 0);
               break;
            case 2:
               resolves = pm.queryIntentServices(new Intent(action), 0);
         }

         return resolves == null ? false : !resolves.isEmpty();
      }
   }

   public static boolean isFeatureSupported(Context context) {
      return false;
   }

   public static boolean isLauncherPackage(Context context, String packageName) {
      List<ResolveInfo> resolveInfos = null;
      Intent sIntent = new Intent("android.intent.action.MAIN");
      sIntent.addCategory("android.intent.category.HOME");

      try {
         PackageManager pm = context.getPackageManager();
         // Flag 65536 is PackageManager.MATCH_DEFAULT_ONLY. A failed query is replaced by an empty
         // list, so the method returns false.
         resolveInfos = pm.queryIntentActivities(sIntent, 65536);
      } catch (Exception e) {
         resolveInfos = new ArrayList();
         SecurePayLog.errorTagged("Utils", e.getMessage());
      }

      for (ResolveInfo info : resolveInfos) {
         if (info.activityInfo != null && TextUtils.equals(packageName, info.activityInfo.packageName)) {
            return true;
         }
      }

      return false;
   }

   public static boolean isAndroid14Plus() {
      // SDK_INT above 33 means API level 34 or later.
      return Build.VERSION.SDK_INT > 33;
   }

   public static boolean isListEmpty(List list) {
      return list == null || list.isEmpty();
   }

   public static boolean isOplusOsNewer() {
      return OplusBuild.getOplusOSVERSION() >= 29;
   }

   public static boolean isOplusOsOlderThan26() {
      return OplusBuild.getOplusOSVERSION() < 26;
   }

   public static boolean isSdk34Supported() {
      // Requires SDK_INT of at least 33 before checking the OplusBuild SDK version against 34.
      return Build.VERSION.SDK_INT < 33 ? false : OplusBuild.VERSION.SDK_VERSION >= 34;
   }

   public static boolean isOplusOsAbove21() {
      return OplusBuild.getOplusOSVERSION() > 21;
   }
}
