/*
 * getSamples routes a sample id to one of two RiskEventLoader readers by its thousands digit,
 * first refreshing the loader's risk-app list for the ids judged against it; that refresh is
 * throttled by one shared timestamp.
 */
package collect;

import android.os.SystemClock;

import java.util.List;

import security.riskloader.RiskEventLoader;

/**
 * Fetches the raw events of one sample id: device states (1xxx, 3001) from the deepthinker
 * listener, call, link and leak events (2xxx, 4xxx) from the security guard.
 */
public abstract class SampleSource {
    private static long riskAppsLoadedAt;

    public static List getSamples(int dataId) {
        RiskEventLoader loader = RiskEventLoader.getInstance();
        // These ids are judged against the phone manager's risk apps, which nothing else loads.
        if (dataId == 1005 || dataId == 4001 || dataId == 4002) {
            refreshRiskApps(loader);
        }
        // e.g. 1005 and 3001 go to getDeepThinkerEvents, since 3001 / 1000 is 3, while 2003 and
        // 4001 go to getSecurityGuardEvents.
        if (dataId < 2000 || dataId / 1000 == 3) {
            return loader.getDeepThinkerEvents(dataId);
        }
        return loader.getSecurityGuardEvents(dataId);
    }

    /**
     * One report asks for these ids at once on several threads; loading once for all of them keeps
     * one from reading the list while another clears and refills it. 2 s is the report's wait.
     */
    private static synchronized void refreshRiskApps(RiskEventLoader loader) {
        long now = SystemClock.elapsedRealtime();
        // 0 means never loaded; e.g. a load at 10000 is reused at 11500 and repeated at 12500,
        // since only a gap over 2000 ms reloads.
        if (riskAppsLoadedAt == 0 || now - riskAppsLoadedAt > 2000L) {
            loader.initRiskAppFromScanResult();
            riskAppsLoadedAt = now;
        }
    }
}
