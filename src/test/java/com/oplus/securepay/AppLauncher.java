/*
 * Drives the app inside a Robolectric test from the command line. main runs the single JUnit test,
 * which prepares the emulated device, prints the protected-app lists and grants permissions. It
 * then dispatches on the first word of the launch property to start an activity or service, send a
 * broadcast, call or query a provider, or bind a service, and finally prints the broadcasts the
 * app sent. Every launch path ends in idle, so posted work and animations finish before output is
 * printed. Shared state is Robolectric's application and main looper, plus static lists on
 * provider and tool classes that prepareDevice fills and printShown reads.
 */
package com.oplus.securepay;

import android.app.Activity;
import android.app.OplusActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oplus.deepthinker.SampleListenerProvider;
import com.oplus.privacysandbox.SandboxProvider;
import com.oplus.app.OplusAppInfo;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.pantanal.seedling.bean.SeedlingIntent;
import com.oplus.pantanal.seedling.util.SeedlingTool;
import com.oplus.phonemanager.RiskDataInternalProvider;
import com.oplus.romupdate.provider.RomUpdateProvider;
import com.oplus.securepay.util.AppConfigUtils;
import com.oplus.securityguard.SecurityEventProvider;
import com.oplus.securitypermission.AppControlCenterProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.checklist.AppListStorage;
import mkey.MKeyService;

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
 *              query URI                    like content query --uri
 *              bind ACTION_OR_CLASS [WHAT]  binds the service and sends a Messenger message (what,
 *                                           default 1; data = the extras); prints the reply
 *              none                         the Application only
 *   extras   intent extras or call extras: name:s=text,name:i=1,name:l=2,name:b=true,name:sal=a;b
 *   grant    permissions the caller (shell) holds, comma-separated
 *   install  payment apps installed on the prepared device (comma-separated package names)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class AppLauncher {

    public static void main(String[] args) {
        // Running through JUnitCore lets Robolectric's runner build the Android environment that
        // the test needs.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code is 0 only when the test passed, so a build step fails when the launch
        // crashes.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Robolectric has created the Application from the manifest and run its onCreate.
        Application app = RuntimeEnvironment.getApplication();
        // Frames run only as the clock advances, so views that redraw every frame can't spin idle().
        ShadowChoreographer.setPaused(true);
        System.out.println("Application: " + app.getClass().getName());
        // Without -Dinstall, two payment packages are installed. An empty -Dinstall= installs
        // none, because the empty name it splits into is skipped.
        prepareDevice(app, System.getProperty("install", "com.eg.android.AlipayGphone,com.tencent.mm"));
        // Printed before anything is launched, so the list reflects application start-up alone.
        printProtectedApps(app);

        // Split on runs of whitespace, so "call auth m arg" gives four words. launch[1] onwards
        // are read without length checks, so a verb missing its target throws
        // ArrayIndexOutOfBoundsException.
        String[] launch = System.getProperty("launch", "activity").trim().split("\\s+");
        Bundle extras = parseExtras(System.getProperty("extras", ""));
        for (String permission : System.getProperty("grant", "").split(",")) {
            if (!permission.isEmpty()) {
                // Granted on the application's shadow, so the app's own permission checks see
                // these permissions as held.
                shadowOf(app).grantPermissions(permission);
            }
        }
        // An unknown verb, including none, starts nothing, which leaves only the Application's
        // start-up.
        switch (launch[0]) {
            case "activity":
                startActivity(app, launch.length > 1 ? launch[1] : null, extras);
                break;
            case "service":
                startService(app, launch[1], extras);
                break;
            case "broadcast":
                Intent broadcast = new Intent(launch[1]).putExtras(extras);
                // The extras travel on the broadcast. The idle that follows lets receivers run, so
                // their output comes before the "Broadcast sent" line.
                app.sendBroadcast(broadcast);
                idle();
                System.out.println("Broadcast sent: " + broadcast);
                break;
            case "call":
                // The URI is built from the authority alone; launch[3] is the optional string
                // argument.
                Bundle result = app.getContentResolver().call(Uri.parse("content://" + launch[1]), launch[2],
                        launch.length > 3 ? launch[3] : null, extras);
                System.out.println("Call result: " + result);
                break;
            case "query":
                try (Cursor cursor = app.getContentResolver().query(Uri.parse(launch[1]), null, null, null, null)) {
                    System.out.println("Query result: " + DatabaseUtils.dumpCursorToString(cursor));
                }
                break;
            case "bind":
                // The message code defaults to 1; a code that is not numeric throws
                // NumberFormatException.
                bindService(app, launch[1], launch.length > 2 ? Integer.parseInt(launch[2]) : 1, extras);
                break;
            default:
                break;
        }
        // Runs after every verb, so broadcasts sent during start-up are listed too.
        printSentBroadcasts(app);
    }

    /** Installs the given apps and accepts the phone manager's user statement. */
    private static void prepareDevice(Application app, String packages) throws Exception {
        for (String pkg : packages.split(",")) {
            if (pkg.isEmpty()) {
                continue;
            }
            StandInProviders.install(app, pkg, null, null);
        }
        // Written before any launch, so reads of this setting during start-up already see 1.
        Settings.Secure.putInt(app.getContentResolver(), "key_phonemanager_service", 1);
        // The other apps' providers that the sample report reads, holding two risk events of the last hour.
        StandInProviders.register(app);
        // 3600000 ms is one hour. Both rows carry this same time; the second carries it twice, as
        // text inside its JSON detail and as its last column.
        long hourAgo = System.currentTimeMillis() - 3600000L;
        SampleListenerProvider.events.add(new Object[]{1001, hourAgo, "1", null});
        SecurityEventProvider.events.add(new Object[]{2002, 0,
                "{\"identify\":\"\",\"extend\":\"0\",\"detail\":\"" + hourAgo + "\",\"appendix\":\"\"}", hourAgo});
        // The privacy sandbox, and a sample list that lets com.example.sampler have its samples transferred.
        StandInProviders.install(app, "com.oplus.privacysandbox", SandboxProvider.class, "com.oplus.privacysandbox.provider");
        // Mode 0 is MODE_PRIVATE, so the file replaces any earlier copy in the app's files
        // directory.
        try (FileOutputStream out = app.openFileOutput("local_sample_app_filter.xml", 0)) {
            out.write("<samples><sample pkg=\"com.example.sampler\" finger=\"5A1B\" access_rule=\"1\"/><sample permVer=\"1\"/></samples>"
                    .getBytes());
        }
        // The bank key app's service, bound by the security channel screen.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("cn.rockycore.action.manager.mkey").setPackage("cn.rockycore.mkey"),
                new ComponentName("cn.rockycore.mkey", "cn.rockycore.mkey.MKeyService"), new MKeyService.Stub());
        // The app may draw over other apps unless -Doverlay=false; -Dfeatures= adds device features.
        ShadowSettings.setCanDrawOverlays(Boolean.parseBoolean(System.getProperty("overlay", "true")));
        // Empty entries, from an empty property or stray commas, are skipped.
        for (String feature : System.getProperty("features", "").split(",")) {
            if (!feature.isEmpty()) {
                OplusFeatureConfigManager.FEATURES.add(feature);
            }
        }
        // Must come after the feature loop: FEATURES is read only here, so features added later
        // would not change this setting.
        SeedlingTool.setSupportNordeVia(OplusFeatureConfigManager.FEATURES.contains("oplus.software.support_fluid_entry"));
        // The system's app platform, which the scan service checks before scanning.
        StandInProviders.install(app, "com.oplus.appplatform", null, null);
        // The user has allowed what the main screen's scan asks for.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.POST_NOTIFICATIONS");
        // Other apps' providers the risk checks read (stand-ins, empty: no risk found there).
        Robolectric.setupContentProvider(RiskDataInternalProvider.class, "com.oplus.phonemanager.RiskDataInternalProvider");
        // Each provider is created and attached under the authority given, so content URIs with
        // that authority reach it.
        Robolectric.setupContentProvider(AppControlCenterProvider.class, "com.oplus.securitypermission.AppControlCenterProvider");
        Robolectric.setupContentProvider(RomUpdateProvider.class, "com.oplus.romupdate.provider.db");
    }

    private static void printProtectedApps(Application app) throws InterruptedException {
        List list = AppListStorage.getProtectedAppList(app, 0);
        // The list may still be empty just after start-up, so it is polled up to 100 times at 50
        // ms, about five seconds, and then printed as it stands.
        for (int i = 0; i < 100 && list.isEmpty(); i++) {
            Thread.sleep(50);
            list = AppListStorage.getProtectedAppList(app, 0);
        }
        System.out.println("Protected payment apps (files/protectapp.xml):");
        for (Object entry : list) {
            System.out.println("  " + entry);
        }
        // The line labelled Enabled passes 1 instead of 0 and prints the result through
        // getDistinctPackages rather than entry by entry.
        System.out.println("Enabled: " + AppConfigUtils.getDistinctPackages(AppListStorage.getProtectedAppList(app, 1)));
    }

    private static Intent resolve(Application app, String target, boolean service) throws Exception {
        if (target == null) {
            // With no target, the manifest's launcher intent is used; getLaunchIntentForPackage
            // returns null when there is none.
            return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        // lastIndexOf gives -1 when there is no dot, so last is then the whole target.
        String last = target.substring(target.lastIndexOf('.') + 1);
        // A class name's last part is CamelCase; an action's (SECURE_PAY_SCAN_RISK) is all capitals.
        Intent intent = target.contains(".") && Character.isUpperCase(last.charAt(0)) && !last.equals(last.toUpperCase())
                ? new Intent().setClassName(app, target) : new Intent(target).setPackage(app.getPackageName());
        // Worked case: "com.x.ScanService" ends in a mixed-case part, so it becomes an explicit
        // class and skips this lookup. "com.x.SECURE_PAY_SCAN_RISK" is all capitals, so it stays
        // an action limited to this package and is matched here.
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = service
                    ? app.getPackageManager().queryIntentServices(intent, 0)
                    : app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalArgumentException("Nothing in the manifest handles " + target);
            }
            // When several components handle the action, the first match wins.
            String name = service ? found.get(0).serviceInfo.name : found.get(0).activityInfo.name;
            // Made explicit so the callers can load the component's class by name.
            intent.setComponent(new ComponentName(app, name));
        }
        return intent;
    }

    private static void startActivity(Application app, String target, Bundle extras) throws Exception {
        Intent intent = resolve(app, target, false).putExtras(extras);
        // asSubclass throws ClassCastException when the resolved component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity from create through resume, so the screen is laid out as the
        // user would see it.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + cls.getName() + ":");
        printViews(root, "  ");
        // A view not yet laid out has zero size, and createBitmap rejects a zero width or height,
        // so the screenshot is skipped then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // -Dpng chooses the output path; the default is relative to the working directory.
            String png = System.getProperty("png", "target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality value 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }
    }

    private static void startService(Application app, String target, Bundle extras) throws Exception {
        Intent intent = resolve(app, target, true).putExtras(extras);
        // Runs only when the extras name a package. getApplicationInfo throws
        // NameNotFoundException unless that package was installed, for example through -Dinstall.
        if (extras.containsKey("extra_key_app_pkg")) {
            // The payment app the intent names is the one in front.
            OplusAppInfo front = new OplusAppInfo();
            front.appInfo = app.getPackageManager().getApplicationInfo(extras.getString("extra_key_app_pkg"), 0);
            OplusActivityManager.topAppInfos.add(front);
        }
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        idle();
        System.out.println("Service started: " + intent);
        // Printed after idle, so dialogs and notifications posted during the command are included.
        printShown(app);
    }

    /** What the app showed: dialogs (with their views), notifications, fluid card data. */
    private static void printShown(Application app) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dialogs that were shown and later dismissed, hence the
            // isShowing filter.
            if (dialog.isShowing()) {
                // Printing the window type shows what kind of window each dialog asked for.
                System.out.println("Dialog (window type " + dialog.getWindow().getAttributes().type + "):");
                printViews(dialog.getWindow().getDecorView(), "  ");
            }
        }
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            // Only these three extra keys are printed; other notification extras are left out.
            for (String key : new String[]{"oplus.livealert.card", "oplus.livealert.capsule", "secure_pay_fix_service"}) {
                if (notification.extras.containsKey(key)) {
                    System.out.println("  " + key + ": " + notification.extras.get(key));
                }
            }
        }
        // Both lists are static and collect everything sent since the run began.
        for (SeedlingIntent card : SeedlingTool.SENT_INTENTS) {
            System.out.println("Card intent: " + card.getAction());
        }
        for (Object data : SeedlingTool.UPDATED_DATA) {
            System.out.println("Card data: " + data);
        }
    }

    private static void bindService(Application app, String target, int what, Bundle data) throws Exception {
        Intent intent = resolve(app, target, true);
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // Created but never given a start command, so the service runs as a bound-only service.
        Service service = Robolectric.buildService(cls, intent).create().get();
        Messenger messenger = new Messenger(service.onBind(intent));
        System.out.println("Service bound: " + intent);
        Message request = Message.obtain(null, what);
        request.setData(data);
        // The reply handler runs on the main looper, so replies are printed only during the idle
        // after send.
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> {
            System.out.println("Reply: what=" + reply.what + " " + reply.getData());
            return true;
        }));
        messenger.send(request);
        idle();
    }

    private static void printSentBroadcasts(Application app) {
        // Lists every broadcast the shadow recorded, including one the launcher itself sent for
        // the broadcast verb.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("Broadcast by the app: " + sent + " " + sent.getExtras());
        }
    }

    private static void idle() throws InterruptedException {
        // Ten seconds of the app's time: the scan header's animations run to their end.
        for (int i = 0; i < 100; i++) {
            // Each step advances the paused clock by 100 ms and runs what became due. The 50 ms
            // real sleep gives background threads time to post their results before the next step.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // A final idle runs whatever is due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printViews(View view, String indent) {
        // A view that is not visible is skipped along with its whole subtree, even if its children
        // are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A preference row's root gets id 0 from its Preference.
        String id = view.getId() == View.NO_ID || view.getId() == 0 ? "" : " #" + idName(view);
        // Any TextView subclass, buttons and edit fields included, prints its text in quotes.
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
            // Ids generated at runtime have no resource entry; getResourceEntryName then throws
            // and the id is printed in hex instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return Integer.toHexString(view.getId());
        }
    }

    private static Bundle parseExtras(String spec) {
        Bundle extras = new Bundle();
        // An empty spec splits into one empty item, which the colon check skips, so no extras
        // gives an empty Bundle.
        for (String item : spec.split(",")) {
            int colon = item.indexOf(':');
            int equals = item.indexOf('=');
            // An item needs name:type=value with the colon first. "a=b:c" has its equals sign
            // before the colon and is skipped, as is an item with no colon.
            if (colon < 0 || equals < colon) {
                continue;
            }
            String name = item.substring(0, colon);
            // Only the first '=' separates name and type from the value, so a value may contain
            // '=', but never ',' because items are split on commas first.
            String value = item.substring(equals + 1);
            // An unknown type letter, including s, stores the value as a string.
            switch (item.substring(colon + 1, equals)) {
                case "i":
                    // A malformed number throws NumberFormatException and ends the run.
                    extras.putInt(name, Integer.parseInt(value));
                    break;
                case "l":
                    extras.putLong(name, Long.parseLong(value));
                    break;
                case "b":
                    extras.putBoolean(name, Boolean.parseBoolean(value));
                    break;
                case "sal":
                    // "x:sal=a;b" gives [a, b]. The list is copied into an ArrayList because
                    // putStringArrayList takes that type and Arrays.asList does not return one.
                    extras.putStringArrayList(name, new ArrayList<>(Arrays.asList(value.split(";"))));
                    break;
                default:
                    extras.putString(name, value);
                    break;
            }
        }
        return extras;
    }
}
