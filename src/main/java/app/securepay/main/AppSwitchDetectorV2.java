/*
 * Implements the detector on OplusAppSwitchManager. start builds a switch config from the stored
 * protected app list and registers the observer, and stop unregisters that same observer. When an
 * app exits and an activity is resuming, the observer forwards the exit to the listener as
 * onAppSwitch. Each activity exit goes to onActivityExit when a listener is set. Enter events are
 * only logged.
 */
package app.securepay.main;

import android.content.Context;

import com.oplus.app.OplusAppEnterInfo;
import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchConfig;
import com.oplus.app.OplusAppSwitchManager;
import com.oplus.securepay.util.AppConfigUtils;
import com.oplus.securepay.util.SecurePayLog;

import app.checklist.AppListStorage;
import model.PackageEntry;

import java.util.ArrayList;
import java.util.List;

public class AppSwitchDetectorV2 extends AppSwitchDetector {
    /**
     * 构造方法
     *
     * @param listener Activity视图切换事件监听器
     * @param context  组件上下文
     */
    public AppSwitchDetectorV2(AppSwitchListener listener, Context context) {
        super(listener, context);
    }

    /**
     * start registers this instance and stop unregisters it, so both calls refer to the same
     * observer object.
     */
    private OplusAppSwitchManager.OnAppSwitchObserver observer = new OplusAppSwitchManager.OnAppSwitchObserver() {
        @Override
        public void onActivityEnter(OplusAppEnterInfo info) {
            SecurePayLog.debugTagged("AppSwitchDetectorV2", "OnAppSwitchObserver: onActivityEnter , info = " + info);
        }

        @Override
        public void onActivityExit(OplusAppExitInfo info) {
            SecurePayLog.debugTagged("AppSwitchDetectorV2", "OnAppSwitchObserver: onActivityExit , info = " + info);
            if(listener != null)
                listener.onActivityExit(info);
        }

        @Override
        public void onAppEnter(OplusAppEnterInfo info) {
            SecurePayLog.debugTagged("AppSwitchDetectorV2", "OnAppSwitchObserver: onAppEnter , info = " + info);
            // 不使用这个回调
        }

        @Override
        public void onAppExit(OplusAppExitInfo info) {
            SecurePayLog.debugTagged("AppSwitchDetectorV2", "OnAppSwitchObserver: onAppExit , info = " + info);
            String exitName = info.targetName;
            // App exits with nothing resuming are dropped. Otherwise the exited target name, the
            // resuming package and its window mode reach onAppSwitch.
            if (info.hasResumingActivity) {
                String resumingName = info.resumingPackageName;
                int windowMode = info.resumingWindowMode;
                listener.onAppSwitch(exitName, resumingName, windowMode);
            }
        }
    };

    @Override
    public boolean start() {
        SecurePayLog.debugTagged("AppSwitchDetectorV2", "start");
        OplusAppSwitchConfig config = new OplusAppSwitchConfig();
        List<PackageEntry> packageEntries = AppListStorage.getProtectedAppList(context, 0);
        // An absent or empty protected list makes start return false, so activate keeps the
        // detector inactive and no observer is registered.
        if (packageEntries == null || packageEntries.size() == 0) {
            return false;
        }
        // The extra entry is appended to the list before deduplication, so its package is among
        // the type 2 packages whenever start gets this far.
        packageEntries.add(new PackageEntry("com.oplus.secondaryhome", null));
        config.addAppConfig(2,  AppConfigUtils.getDistinctPackages(packageEntries));
        // A second list, loaded with the true flag (entries naming an activity), goes in under
        // config type 1 as activity names, without removing duplicates.
        List<PackageEntry> alwaysCheckEntries = AppListStorage.loadProtectedAppList(context, 0, true);
        List<String> packageNames = new ArrayList<>();
        for(PackageEntry entry : alwaysCheckEntries)
            packageNames.add(entry.getActivity());
        config.addAppConfig(1, packageNames);
        // Registration comes last, after both config lists are filled, and start then reports
        // true.
        OplusAppSwitchManager.getInstance().registerAppSwitchObserver(context, observer, config);
        return true;
    }

    @Override
    public void stop() {
        OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(context, observer);
    }
}
