/*
 * Gathers security signals from other installed system packages: event rows from two content
 * providers, a recent-app list from a bound service, and a list of risk-flagged package names.
 * Before each provider is queried, its presence is checked through PackageManager. Event reads
 * stop after about a hundred rows or once a row falls outside a 72-hour window. The recent-app
 * service is bound on first use. The risk-app list lives in a shared field that
 * initRiskAppFromScanResult refills and getRiskApps exposes.
 */
package security.riskloader;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.IBinder;

import app.prefs.util.SharedPreferencesUtil;
import app.util.AppContextHolder;
import app.util.LogUtil;
import app.util.TimeUtil;

import riskservice.RecentAppService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RiskEventLoader {
   /**
    * volatile so the double-checked locking in getInstance publishes a fully built object.
    */
   private static volatile RiskEventLoader instance;
   /**
    * Set and cleared by the connection callbacks; null until bound or after a disconnect.
    */
   private RecentAppService recentAppService;
   /**
    * Copy-on-write, so iterating the list from getRiskApps isn't disturbed while it is cleared and
    * refilled.
    */
   private final List riskApps = new CopyOnWriteArrayList();

   private void bindRecentAppService() {
      // Released only in onServiceConnected; the wait below gives up after 300 ms regardless.
      CountDownLatch latch = new CountDownLatch(1);
      Intent intent = new Intent("oplus.intent.action.RISK_MANAGER_SERVICE");
      intent.setPackage("com.oplus.securitypermission");

      try {
         // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed; bind errors
         // are only logged.
         AppContextHolder.getContext().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
               LogUtil.debug("SELoader", "recent app service onServiceConnected");
               RiskEventLoader.this.recentAppService = RecentAppService.RecentAppServiceStub.asInterface(binder);
               latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
               LogUtil.debug("SELoader", "recent app service onServiceDisconnected");
               RiskEventLoader.this.recentAppService = null;
            }
         }, 1);
      } catch (Exception e) {
         LogUtil.error("SELoader", "startSample error ," + e.getMessage());
      }

      // Wait briefly for the service connection before continuing
      try {
         // The timeout result is ignored, so recentAppService may still be null when this returns.
         latch.await(300L, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
         LogUtil.errorWithTrack("SELoader", "countDownLatch error," + e.getMessage());
      }

   }

   /**
    * True only if the package is installed and one of its providers' authority strings contains
    * the given authority as a substring; a missing package or no match logs and gives false.
    */
   private boolean hasProvider(String packageName, String authority) {
      PackageManager packageManager = AppContextHolder.getContext().getPackageManager();

      try {
         // Flag 8 is PackageManager.GET_PROVIDERS, which the providers array needs in order to be
         // filled.
         ProviderInfo[] providers = packageManager.getPackageInfo(packageName, 8).providers;
         if (providers != null) {
            for(ProviderInfo info : providers) {
               if (info.authority.contains(authority)) {
                  return true;
               }
            }
         }

         LogUtil.error("SELoader", "ContentProviders not found: " + authority);
      } catch (Exception e) {
         LogUtil.error("SELoader", "ContentProviders Package not found: " + packageName);
      }

      return false;
   }

   // 259200000 ms = 72 hours
   private boolean isOlderThan72h(String timestamp) {
      // An unparseable timestamp counts as not old; with now minus timestamp equal to 259200001 ms
      // the result is true, with 259200000 ms it is false.
      try {
         if (System.currentTimeMillis() - Long.parseLong(timestamp) > 259200000L) {
            return true;
         }
      } catch (Exception e) {
         return false;
      }

      return false;
   }

   public static RiskEventLoader getInstance() {
      if (instance == null) {
         synchronized (RiskEventLoader.class) {
            if (instance == null) {
               instance = new RiskEventLoader();
            }
         }
      }
      return instance;
   }

   /**
    * Returns null when the provider is missing, but an empty or partial list when the query fails.
    */
   public List getDeepThinkerEvents(int type) {
      if (!this.hasProvider("com.oplus.deepthinker", "com.oplus.deepthinker.SampleListenerProvider")) {
         return null;
      } else {
         Uri uri = Uri.parse("content://com.oplus.deepthinker.SampleListenerProvider");
         ArrayList events = new ArrayList();

         try {
            ContentResolver contentResolver = AppContextHolder.getContext().getContentResolver();
            // The type is sent as the projection argument, the only filter given to this provider;
            // try-with-resources closes the cursor.
            try (Cursor cursor = contentResolver.query(uri, new String[]{String.valueOf(type)}, (String)null, (String[])null, (String)null)) {
               if (cursor != null && cursor.getCount() > 0) {
                  LogUtil.debug("SELoader", "cursor count: " + cursor.getCount());
                  int count = 0;

                  while(cursor.moveToNext()) {
                     // Checked before each read, so 101 rows (count 0 through 100) can be added
                     // before the loop stops.
                     if (count > 100) {
                        LogUtil.debug("SELoader", "over 100 event, break.");
                        break;
                     }

                     int typeId = cursor.getInt(cursor.getColumnIndexOrThrow("typeId"));
                     String timeStamp = Long.toString(cursor.getLong(cursor.getColumnIndexOrThrow("timeStamp")));
                     String result = cursor.getString(cursor.getColumnIndexOrThrow("result"));
                     String extend = null;
                     // getColumnIndex gives -1 when the column is absent, leaving extend null.
                     if (cursor.getColumnIndex("extend") != -1) {
                        extend = cursor.getString(cursor.getColumnIndexOrThrow("extend"));
                     }

                     // Argument order is type, identify, detail, extend, appendix, so result lands
                     // in identify and the timestamp in detail.
                     events.add(new EventData(typeId, result, timeStamp, extend, (String)null));
                     ++count;
                     // The row that crosses the 72-hour cutoff is still kept; reading stops after
                     // it.
                     if (this.isOlderThan72h(timeStamp)) {
                        LogUtil.debug("SELoader", "over 72h, break.");
                        break;
                     }
                  }
               }
            }
         } catch (Exception e) {
            LogUtil.error("SELoader", "get deepthinker event cursor error," + e.getMessage());
         }

         LogUtil.verbose("SELoader", type + " has eventList size " + events.size());
         return events;
      }
   }

   /**
    * If the service is still unset after binding, the call below throws, which is caught and
    * yields null.
    */
   public List getRecentApps() {
      if (this.recentAppService == null) {
         this.bindRecentAppService();
      }

      try {
         List recentApps = this.recentAppService.getRecentAppList();
         if (recentApps != null && !recentApps.isEmpty()) {
            // Caps the result at 10 entries; subList returns a view backed by the service's list.
            return recentApps.size() > 10 ? recentApps.subList(0, 10) : recentApps;
         } else {
            LogUtil.warn("SELoader", "recentAppList empty");
            return null;
         }
      } catch (Exception e) {
         LogUtil.error("SELoader", "getRecentApps error, " + e.getMessage());
         return null;
      }
   }

   public List getRiskApps() {
      return this.riskApps;
   }

   /**
    * Unlike getDeepThinkerEvents, a missing provider yields an empty list rather than null.
    */
   public List getSecurityGuardEvents(int type) {
      ArrayList events = new ArrayList();
      if (!this.hasProvider("com.coloros.securityguard", "com.oplus.securityguard.SecurityEventProvider")) {
         return events;
      } else {
         // Lower time bound for the query: now minus 72 hours.
         long since = TimeUtil.subtractTime(System.currentTimeMillis(), 72, TimeUnit.HOURS);
         Uri uri = Uri.parse("content://com.oplus.securityguard.SecurityEventProvider/events");

         try {
            // The sort argument also carries LIMIT 100, so at most the 100 newest rows of the
            // requested type come back.
            try (Cursor cursor = AppContextHolder.getContext().getContentResolver().query(uri, (String[])null, "type=? AND eventTime>?", new String[]{String.valueOf(type), String.valueOf(since)}, "eventTime DESC LIMIT 100", (CancellationSignal)null)) {
               if (cursor != null && cursor.getCount() > 0) {
                  LogUtil.debug("SELoader", "cursor.getCount(): " + cursor.getCount());

                  while(cursor.moveToNext()) {
                     int eventType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                     String initialData = cursor.getString(cursor.getColumnIndexOrThrow("initialData"));
                     // A row whose initialData isn't JSON or lacks any of the four keys throws and
                     // ends the loop; the events read so far are still returned.
                     JSONObject data = new JSONObject(initialData);
                     String identify = data.getString("identify");
                     String extend = data.getString("extend");
                     String detail = data.getString("detail");
                     String appendix = data.getString("appendix");
                     events.add(new EventData(eventType, identify, detail, extend, appendix));
                     // Here detail holds the event time, so that is the value the 72-hour check
                     // parses.
                     if (this.isOlderThan72h(detail)) {
                        LogUtil.debug("SELoader", "over 72h, break.");
                        break;
                     }
                  }
               }
            }
         } catch (Exception e) {
            LogUtil.error("SELoader", "get securityguard event cursor error," + e.getMessage());
         }

         return events;
      }
   }

   /**
    * Tries two candidate packages and uses the first one that has the risk-package provider. Falls
    * back to the cached set when no client can be acquired, and caches a fresh non-empty result.
    */
   public void initRiskAppFromScanResult() {
      LogUtil.debug("SELoader", "initRiskAppFromScanResult");
      boolean found = false;
      Iterator packages = Arrays.asList("com.coloros.phonemanager", "com.oplus.phonemanager").iterator();

      while(packages.hasNext()) {
         if (this.hasProvider((String)packages.next(), "com.oplus.phonemanager.AppRiskPackageProvider")) {
            found = true;
            break;
         }
      }

      if (!found) {
         return;
      }

      // Cleared before the call, so a failed provider call leaves the list empty rather than
      // stale.
      this.riskApps.clear();
      Uri uri = Uri.parse("content://com.oplus.phonemanager.AppRiskPackageProvider");

      Bundle bundle;
      try {
         // With an unstable client, a crash in the provider process doesn't take this process
         // down; try-with-resources releases the client.
         try (ContentProviderClient client = AppContextHolder.getContext().getContentResolver().acquireUnstableContentProviderClient(uri)) {
            if (client == null) {
               LogUtil.error("SELoader", "ContentProviderClient is null.");
               // Fall back to the last cached risk app list
               Set cached = SharedPreferencesUtil.getRiskApps(AppContextHolder.getContext());
               if (cached != null) {
                  LogUtil.debug("SELoader", "mRiskAppList filled by cache");
                  this.riskApps.addAll(cached);
               }
               return;
            }

            bundle = client.call("getRiskAppPackages", (String)null, (Bundle)null);
         }
      } catch (Exception e) {
         LogUtil.error("SELoader", "risk app provider call error, " + e.getMessage());
         return;
      }

      if (bundle != null && bundle.getStringArrayList("identify") != null) {
         ArrayList<String> identifiers = bundle.getStringArrayList("identify");
         Objects.requireNonNull(identifiers);
         this.riskApps.addAll(identifiers);
         LogUtil.debug("SELoader", "add risk apps from phone manager: " + this.riskApps);
         // Only a non-empty result overwrites the cached set that the fallback above reads.
         if (!this.riskApps.isEmpty()) {
            SharedPreferencesUtil.setRiskApps(AppContextHolder.getContext(), this.riskApps);
         }
      }

   }

   /**
    * Holds one event row and has no setters. What each field means depends on the source, because
    * the two loaders pass values in different orders.
    */
   public static class EventData {
      private String appendix;
      private String detail;
      private String extend;
      private String identify;
      private int type;

      public EventData(int type, String identify, String detail, String extend, String appendix) {
         this.type = type;
         this.identify = identify;
         this.detail = detail;
         this.extend = extend;
         this.appendix = appendix;
      }

      public String getDetail() {
         return this.detail;
      }

      public String getExtend() {
         return this.extend;
      }

      public String getIdentify() {
         return this.identify;
      }

      @Override
      public String toString() {
         return "EventData{type=" + this.type + ", identify='" + this.identify + '\'' + ", detail='" + this.detail + '\'' + ", extend='" + this.extend + '\'' + ", appendix='" + this.appendix + '\'' + '}';
      }
   }
}
