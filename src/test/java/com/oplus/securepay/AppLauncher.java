package com.oplus.securepay;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.phonemanager.RiskDataInternalProvider;
import com.oplus.romupdate.provider.RomUpdateProvider;
import com.oplus.securepay.util.AppConfigUtils;
import com.oplus.securityguard.SecurityEventProvider;
import com.oplus.securitypermission.AppControlCenterProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

import app.checklist.AppListStorage;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric (its host here) and prints what it did. Run by
 * `mvn -q test-compile exec:exec@launch`; its name keeps `mvn test` from running it.
 *
 * System properties (passed through Maven as -Dlaunch=..., -Dinstall=..., -Dextras=...):
 *   launch   what to start, like Android's shell commands; default: the manifest's launcher activity
 *              activity ACTION_OR_CLASS     like am start
 *              service ACTION_OR_CLASS      like am startservice
 *              broadcast ACTION             like am broadcast
 *              call AUTHORITY METHOD [ARG]  like content call
 *              none                         the Application only
 *   extras   intent extras or call extras: name:s=text,name:i=1,name:l=2,name:b=true
 *   install  payment apps installed on the prepared device (comma-separated package names)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class AppLauncher {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppLauncher.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Robolectric has created the Application from the manifest and run its onCreate.
        Application app = RuntimeEnvironment.getApplication();
        // Frames run only as the clock advances, so views that redraw every frame can't spin idle().
        ShadowChoreographer.setPaused(true);
        System.out.println("Application: " + app.getClass().getName());
        prepareDevice(app, System.getProperty("install", "com.eg.android.AlipayGphone,com.tencent.mm"));
        printProtectedApps(app);

        String[] launch = System.getProperty("launch", "activity").trim().split("\\s+");
        Bundle extras = parseExtras(System.getProperty("extras", ""));
        switch (launch[0]) {
            case "activity":
                startActivity(app, launch.length > 1 ? launch[1] : null, extras);
                break;
            case "service":
                startService(app, launch[1], extras);
                break;
            case "broadcast":
                Intent broadcast = new Intent(launch[1]).putExtras(extras);
                app.sendBroadcast(broadcast);
                idle();
                System.out.println("Broadcast sent: " + broadcast);
                break;
            case "call":
                Bundle result = app.getContentResolver().call(Uri.parse("content://" + launch[1]), launch[2],
                        launch.length > 3 ? launch[3] : null, extras);
                System.out.println("Call result: " + result);
                break;
            default:
                break;
        }
        printSentBroadcasts(app);
    }

    /** Installs the given apps, accepts the phone manager's user statement and grants the scan's permissions. */
    private static void prepareDevice(Application app, String packages) {
        for (String pkg : packages.split(",")) {
            if (pkg.isEmpty()) {
                continue;
            }
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Settings.Secure.putInt(app.getContentResolver(), "key_phonemanager_service", 1);
        // The user has allowed what the main screen's scan asks for.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.POST_NOTIFICATIONS");
        // Other apps' providers the risk checks read (stand-ins, empty: no risk found there).
        Robolectric.setupContentProvider(SecurityEventProvider.class, "com.oplus.securityguard.SecurityEventProvider");
        Robolectric.setupContentProvider(RiskDataInternalProvider.class, "com.oplus.phonemanager.RiskDataInternalProvider");
        Robolectric.setupContentProvider(AppControlCenterProvider.class, "com.oplus.securitypermission.AppControlCenterProvider");
        Robolectric.setupContentProvider(RomUpdateProvider.class, "com.oplus.romupdate.provider.db");
    }

    private static void printProtectedApps(Application app) throws InterruptedException {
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

    private static Intent resolve(Application app, String target, boolean service) throws Exception {
        if (target == null) {
            return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        Intent intent = target.contains(".") && Character.isUpperCase(target.charAt(target.lastIndexOf('.') + 1))
                ? new Intent().setClassName(app, target) : new Intent(target).setPackage(app.getPackageName());
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = service
                    ? app.getPackageManager().queryIntentServices(intent, 0)
                    : app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalArgumentException("Nothing in the manifest handles " + target);
            }
            String name = service ? found.get(0).serviceInfo.name : found.get(0).activityInfo.name;
            intent.setComponent(new ComponentName(app, name));
        }
        return intent;
    }

    private static void startActivity(Application app, String target, Bundle extras) throws Exception {
        Intent intent = resolve(app, target, false).putExtras(extras);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + cls.getName() + ":");
        printViews(root, "  ");
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String png = System.getProperty("png", "target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }
    }

    private static void startService(Application app, String target, Bundle extras) throws Exception {
        Intent intent = resolve(app, target, true).putExtras(extras);
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        idle();
        System.out.println("Service started: " + intent);
    }

    private static void printSentBroadcasts(Application app) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("Broadcast by the app: " + sent + " " + sent.getExtras());
        }
    }

    private static void idle() throws InterruptedException {
        // Ten seconds of the app's time: the scan header's animations run to their end.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A preference row's root gets id 0 from its Preference.
        String id = view.getId() == View.NO_ID || view.getId() == 0 ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return Integer.toHexString(view.getId());
        }
    }

    private static Bundle parseExtras(String spec) {
        Bundle extras = new Bundle();
        for (String item : spec.split(",")) {
            int colon = item.indexOf(':');
            int equals = item.indexOf('=');
            if (colon < 0 || equals < colon) {
                continue;
            }
            String name = item.substring(0, colon);
            String value = item.substring(equals + 1);
            switch (item.substring(colon + 1, equals)) {
                case "i":
                    extras.putInt(name, Integer.parseInt(value));
                    break;
                case "l":
                    extras.putLong(name, Long.parseLong(value));
                    break;
                case "b":
                    extras.putBoolean(name, Boolean.parseBoolean(value));
                    break;
                default:
                    extras.putString(name, value);
                    break;
            }
        }
        return extras;
    }
}
