/*
 * Holds the result of one parse of the update-list XML: package entries to add and to delete, a
 * kill time, apps exempt from killing, and check categories. The lists start empty and are filled
 * through their getters.
 */
package app.checklist;

import java.util.ArrayList;
import java.util.List;

public class RomUpdateInfo {
   private List addingList = new ArrayList<>();
   private List deletingList = new ArrayList<>();
   private int killTime;
   private List notKillApps = new ArrayList<>();
   private List categories = new ArrayList<>();

   public List getAddingList() {
      return this.addingList;
   }

   public int getKillTime() {
      return this.killTime;
   }

   public List getCategories() {
      return this.categories;
   }

   public List getDeletingList() {
      return this.deletingList;
   }

   public List getNotKillApps() {
      return this.notKillApps;
   }

   public void setKillTime(int value) {
      this.killTime = value;
   }
}
