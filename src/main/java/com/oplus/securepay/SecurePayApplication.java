/*
 * Initializes process-wide state at startup. FeatureSupport is set up first. Background work
 * follows: protected-app list init, the app-list check on the thread pool and async dex helper
 * init. Then feature flags are read from resources, and either the Android 14 bootstrap or the
 * older one is started. Fold settings, setting state and risk reporting come next, and a legacy
 * enabled preference is moved into SettingStateUtil last. WorkManager gets a default Configuration
 * through Configuration.Provider.
 */
package com.oplus.securepay;

import app.checklist.AppListUpdater;
import app.checklist.ProtectAppListInit;

import android.app.Application;

import androidx.work.Configuration;

import app.boot.Android14Bootstrap;
import app.fold.FoldSettingsHelper;
import app.platform.PrinodorBootstrap;
import app.risk.RiskReporter;
import app.securepay.main.AnimIds;

import com.oplus.securepay.scan.MibeDexHelp;
import com.oplus.securepay.util.SecureFlags;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SettingStateUtil;
import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securepay.util.ThreadPoolUtil;

import features.FeatureSupport;

public class SecurePayApplication extends Application implements Configuration.Provider {

    private void initLibraries() {
        new ProtectAppListInit().start(this);
        // The app-list check runs on the thread pool, so onCreate does not wait for it.
        ThreadPoolUtil.execute(() -> initAppMonitor());
        MibeDexHelp.INSTANCE.startInitAsync(this);
    }

    private void initFeatureFlags() {
        SecureFlags.setEnabled(getResources().getBoolean(AnimIds.secureFlagEnabled));
        SecureFlags.setPending(getResources().getBoolean(AnimIds.secureFlagPending));
    }

    private void initAppMonitor() {
        AppListUpdater.initAppListIfNeeded(this);
    }

    /**
     * Runs only while the legacy key exists. Its value is copied into the setting and the key is
     * removed, so the copy happens once.
     */
    private void migrateLegacyData() {
        if (SharedPreferencesUtil.hasSecurePayEnable(this)) {
            SettingStateUtil.setSecurePayEnabled(this, SharedPreferencesUtil.isDefaultEnable(this));
            SharedPreferencesUtil.removeSecurePayEnable(this);
        }
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FeatureSupport.init(this);
        initLibraries();
        initFeatureFlags();
        if (SecurePayUtils.isAndroid14Plus()) {
            Android14Bootstrap.start(this);
        } else {
            PrinodorBootstrap.start(this);
        }
        FoldSettingsHelper.INSTANCE.initAppContext(this);
        SettingStateUtil.refreshShowState(this);
        RiskReporter.init(this);
        migrateLegacyData();
    }
}
