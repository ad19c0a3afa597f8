package com.oplus.securepay;

import android.app.Application;

import com.oplus.securepay.util.AppConfigUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.checklist.AppListStorage;

/**
 * Starts the app under Robolectric (its host here) and prints what it did. Run by
 * `mvn -q test-compile exec:exec@launch`; its name keeps `mvn test` from running it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Robolectric has created the Application from the manifest and run its onCreate.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        List list = AppListStorage.getProtectedAppList(app, 0);
        for (int i = 0; i < 100 && list.isEmpty(); i++) {
            Thread.sleep(50);
            list = AppListStorage.getProtectedAppList(app, 0);
        }
        System.out.println("Protected payment apps (files/protectapp.xml):");
        for (Object entry : list) {
            System.out.println("  " + entry);
        }
        System.out.println("Enabled: " + AppConfigUtils.getDistinctPackages(AppListStorage.getProtectedAppList(app, 1)));
    }
}
