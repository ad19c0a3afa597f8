/*
 * Applies one round of the update list to the stored secure-pay settings and reports completion to
 * an optional Handler. execute makes sure the initial app list exists, parses the update XML, and
 * saves the check categories, kill time and exempt apps. It then merges the add and delete entries
 * into the stored protected list and passes the same entries to AppListUpdater. Message 1 is sent
 * when the round ends, even when there was nothing to apply.
 */
package app.checklist;

import android.content.Context;
import android.os.Handler;

import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RomUpdateTask {
   private Context context;
   private Handler handler;
   private List addingList;
   private List deletingList;
   private List protectedList;

   public RomUpdateTask(Context context, Handler handler) {
      // Only the application context is kept, so the task does not hold on to the caller's
      // context.
      this.context = context.getApplicationContext();
      this.handler = handler;
   }

   private void notifyHandler() {
      if (this.handler != null) {
         this.handler.sendEmptyMessage(1);
      }
   }

   public void execute() {
      AppListUpdater.initAppListIfNeeded(this.context);
      RomUpdateInfo updateInfo = RomUpdateParser.parseUpdateInfo(this.context);
      if (updateInfo == null) {
         SecurePayLog.debugTagged("RomUpdateTask", "execute, updateInfo = null");
         this.notifyHandler();
      } else {
         AppListUpdater.saveCheckItems(this.context, updateInfo.getCategories());
         this.addingList = updateInfo.getAddingList();
         this.deletingList = updateInfo.getDeletingList();
         int killTime = updateInfo.getKillTime();
         SecurePayLog.debugTagged(
            "RomUpdateTask",
            "execute, mAddingList size="
               + this.addingList.size()
               + ", mDeletingList size="
               + this.deletingList.size()
               + ", appLiveTime="
               + killTime
               + ", notKillApps size="
               + updateInfo.getNotKillApps().size()
         );
         // Negative kill times are stored as 0, so -5 becomes 0; a missing kill_time element also
         // gives 0.
         killTime = Math.max(killTime, 0);
         SharedPreferencesUtil.putInt(this.context, "kill_time", killTime);
         String notKillApps = SecurePayUtils.joinWithComma(updateInfo.getNotKillApps());
         if (notKillApps == null) {
            notKillApps = "";
         }

         SharedPreferencesUtil.putString(this.context, "not_kill_apps", notKillApps);
         List initApps = AppListUpdater.readInitAppList(this.context);
         // Initial apps join the adding list, and passing through a HashSet drops duplicates by
         // the entries' equals and hashCode without keeping order.
         if (initApps.size() > 0) {
            this.addingList.addAll(initApps);
            Set mergedAddingSet = new HashSet(this.addingList);
            this.addingList.clear();
            this.addingList.addAll(mergedAddingSet);
         }

         // The protected list is left untouched when there are neither additions nor deletions.
         if (!this.addingList.isEmpty() || !this.deletingList.isEmpty()) {
            this.protectedList = AppListStorage.getProtectedAppList(this.context, 0);
            // With no stored list, the additions become the whole list, and deletions alone leave
            // an empty list to save.
            if (this.protectedList.isEmpty()) {
               this.protectedList = new ArrayList<>();
               if (!this.addingList.isEmpty()) {
                  this.protectedList.addAll(this.addingList);
               } else {
                  this.notifyHandler();
               }
            } else {
               // Additions are applied before deletions, so an entry in both lists ends up
               // removed. For example, stored {A, B} with add {C} and delete {B, C} gives {A}.
               Set protectedSet = new HashSet(this.protectedList);
               if (!this.addingList.isEmpty()) {
                  protectedSet.addAll(this.addingList);
               }

               if (!this.deletingList.isEmpty()) {
                  protectedSet.removeAll(this.deletingList);
               }

               this.protectedList = new ArrayList<>(protectedSet);
            }

            AppListStorage.saveProtectedAppList(this.context, this.protectedList, 0);
            if (!this.addingList.isEmpty()) {
               AppListUpdater.addProtectedApps(this.context, this.addingList);
            }

            if (!this.deletingList.isEmpty()) {
               AppListUpdater.removeProtectedApps(this.context, this.deletingList);
            }
         }

         this.notifyHandler();
      }
   }
}
