/*
 * Reads and writes the secure-pay enabled and protected package lists in the system's common
 * config store for the current user. All access goes through getConfigBundle and putConfigBundle,
 * which log a PlatformException and return null or false. The class holds no state and is used
 * through INSTANCE.
 */
package app.checklist;

import android.os.Bundle;

import app.platform.PlatformException;

import com.oplus.securepay.util.AppConfigUtils;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SystemCompat;
import com.oplus.util.OplusCommonConfig;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SecurePayConfigStore {
   public static final SecurePayConfigStore INSTANCE = new SecurePayConfigStore();

   private SecurePayConfigStore() {
   }

   private static Bundle getConfigBundle(String dbKey) {
      try {
         OplusCommonConfig commonConfig = OplusCommonConfig.getInstance();
         int userid = SystemCompat.getCurrentUserId();
         return commonConfig.getConfigInfoAsUser(dbKey, 1, userid);
      } catch (PlatformException e) {
         SecurePayLog.errorTagged("ListUpdateSystemManager", e.getMessage());
         return null;
      }
   }

   /**
    * Returns null when the bundle is missing or has no list under listKey.
    */
   private static ArrayList getConfigStringList(String dbKey, String listKey) {
      Bundle bundle = getConfigBundle(dbKey);
      return bundle == null ? null : bundle.getStringArrayList(listKey);
   }

   /**
    * Returns whether the store accepted the bundle; the public setters ignore this result.
    */
   private static boolean putConfigBundle(String dbKey, Bundle bundle) {
      try {
         OplusCommonConfig commonConfig = OplusCommonConfig.getInstance();
         int userid = SystemCompat.getCurrentUserId();
         return commonConfig.putConfigInfoAsUser(dbKey, bundle, 1, userid);
      } catch (PlatformException e) {
         SecurePayLog.errorTagged("ListUpdateSystemManager", e.getMessage());
         return false;
      }
   }

   /**
    * Seeds the protected list only when none is stored or the stored one is empty, so an existing
    * list is never overwritten here.
    */
   public final void initProtectedList(List appConfigList) {
      Bundle protectBundle = getConfigBundle("secure_pay_protect_config");
      if (protectBundle == null) {
         setProtectedList(appConfigList);
      } else {
         ArrayList list = protectBundle.getStringArrayList("protected_list");
         if (list == null || list.isEmpty()) {
            setProtectedList(appConfigList);
         }
      }
   }

   /**
    * Each stored string becomes one parsed app config item; with no stored list this returns an
    * empty list rather than null.
    */
   public final List getEnabledList() {
      ArrayList list = getConfigStringList("secure_pay_config", "enabled_list");
      if (list == null) {
         return CollectionsKt.emptyList();
      } else {
         ArrayList result = new ArrayList<>();

         for (String item : (ArrayList<String>) list) {
            result.add(AppConfigUtils.parseAppConfigItem(item));
         }

         return result;
      }
   }

   public final void setEnabledList(List appConfigList) {
      Bundle bundle = new Bundle();
      bundle.putStringArrayList("enabled_list", AppConfigUtils.getDistinctPackages(appConfigList));
      putConfigBundle("secure_pay_config", bundle);
   }

   /**
    * Both the distinct package names and the per-entry strings go into one bundle under
    * secure_pay_protect_config, whereas setEnabledList writes only package names.
    */
   public final void setProtectedList(List appConfigList) {
      Bundle bundle = new Bundle();
      bundle.putStringArrayList("protected_list", AppConfigUtils.getDistinctPackages(appConfigList));
      bundle.putStringArrayList("protected_activity_list", AppConfigUtils.toStringList(appConfigList));
      putConfigBundle("secure_pay_protect_config", bundle);
   }
}
