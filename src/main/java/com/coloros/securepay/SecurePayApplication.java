/*
 * Application start-up. onCreate runs the core, component, push, device and startup initializers
 * in that order on the calling thread and reads two boolean resources into ThemeHelper. It hands
 * AppStateStore.init to a background thread, so that store may still be initializing when onCreate
 * returns. It also gives WorkManager a default configuration through Configuration.Provider.
 */
package com.coloros.securepay;

import startup.StartupHelper;

import android.app.Application;

import androidx.work.Configuration;

import component.ComponentInitializer;

import core.CoreInitializer;

import push.PushInitializer;

import store.AppStateStore;

import util.DeviceSupport;
import util.ThemeHelper;
import util.ThreadUtil;

public class SecurePayApplication extends Application implements Configuration.Provider {

    private void initBackgroundTasks() {
        ThreadUtil.runInBackground(this::initProtectionService);
    }

    private void applyThemeFlags() {
        ThemeHelper.setImmersive(getResources().getBoolean(R.bool.is_immersive_theme));
        ThemeHelper.setStatusWhite(getResources().getBoolean(R.bool.is_status_white));
    }

    private void initProtectionService() {
        AppStateStore.init(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // Built fresh on each call with no custom settings.
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CoreInitializer.init(this);
        initBackgroundTasks();
        applyThemeFlags();
        ComponentInitializer.init(this);
        PushInitializer.INSTANCE.init(this);
        DeviceSupport.init(this);
        StartupHelper.start(this);
    }
}
