/*
 * Shares one detector among many listeners. The constructor picks the V1 or V2 detector from the
 * platform app-switch version. The detector reports to a forwarder that passes each onAppSwitch to
 * every registered listener and ignores exit events. The detector is activated when the first
 * listener is added and deactivated when the last one is removed.
 */
package app.securepay.main;

import android.content.Context;

import app.securepay.check.AppSwitchDetectorV1;

import com.oplus.app.OplusAppExitInfo;
import com.oplus.app.OplusAppSwitchManager;

import java.util.ArrayList;
import java.util.List;

public class AppSwitchManager {
    /**
     * 获取窗口切换检测版本
     * @return 检测版本
     */
    private static int getAppSwitchVersion() {
        return OplusAppSwitchManager.APP_SWITCH_VERSION;
    }
    private AppSwitchDetector detector;
    private List<AppSwitchListener> detectors = new ArrayList<>();
    private AppSwitchListener forwarder = new AppSwitchListener() {
        @Override
        public void onAppSwitch(String exitName, String resumingName, int windowMode) {
            for(AppSwitchListener listener : detectors) {
                listener.onAppSwitch(exitName, resumingName, windowMode);
            }
        }

        @Override
        public void onActivityExit(OplusAppExitInfo info) {
            // 不处理退出事件
        }
    };

    public AppSwitchManager(Context context) {
        // Version 0 selects AppSwitchDetectorV1, and any other value selects V2.
        if(getAppSwitchVersion() == 0)
            detector = new AppSwitchDetectorV1(forwarder, context);
        else
            detector = new AppSwitchDetectorV2(forwarder, context);
    }

    public boolean addListener(AppSwitchListener listener) {
        // A null or already-added listener returns true and changes nothing.
        if(listener == null || detectors.contains(listener))
            return true;

        // 还有监听的话，表示已经监听了窗口切换
        boolean result = detectors.size() != 0;
        // If activation fails, this returns false and the listener is not kept, so the next add
        // tries activation again.
        if(!result) {
            result = detector.activate();
        }
        if(result)
            detectors.add(listener);
        return result;
    }

    public void removeListener(AppSwitchListener listener) {
        if(!detectors.contains(listener)) {
            return;
        }

        detectors.remove(listener);
        if(detectors.size() == 0) {
            detector.deactivate();
        }
    }
}
