/*
 * Checks the app's handling of the guard's virus broadcasts and of the date-change broadcast. A
 * virus report runs as WorkManager work that adds or removes packages in the stored virus list.
 * The work then sends an update broadcast carrying the report's packages and type. The test
 * installs the packages, sends a report of type 1 and then one of type 2. It polls the virus list
 * and the sent broadcasts between steps. The date-change case is handled directly on the main
 * looper.
 */
package com.oplus.securepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.oplus.securepay.category.app.VirusAppManager;
import com.oplus.securepay.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The security guard reports viruses by broadcast; the work keeps the virus list and tells the malicious-app check. */
@RunWith(RobolectricTestRunner.class)
public class SecurePayReceiverTest {

    @Test
    public void virusFoundAddsBothAppsThenRemovesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The reported packages are installed on the device before the report arrives.
        for (String pkg : new String[] {"com.bad.one", "com.bad.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Type 1 with two packages: both should end up in the virus list.
        app.sendBroadcast(virusFound(1, "com.bad.one", "com.bad.two"));
        await(() -> VirusAppManager.containsVirusApp(app, "com.bad.two"));
        assertTrue(VirusAppManager.containsVirusApp(app, "com.bad.one"));
        // The update broadcast carries the packages as a String array in report order, although
        // the report sent an ArrayList.
        await(() -> malwareUpdates(app).size() == 1);
        assertEquals(List.of("com.bad.one", "com.bad.two"),
                List.of(malwareUpdates(app).get(0).getStringArrayExtra("package_list")));

        // Type 2 naming one package removes only that one; the other stays listed.
        app.sendBroadcast(virusFound(2, "com.bad.one"));
        await(() -> !VirusAppManager.containsVirusApp(app, "com.bad.one"));
        assertTrue(VirusAppManager.containsVirusApp(app, "com.bad.two"));
        await(() -> malwareUpdates(app).size() == 2);
        // The second update forwards the report's type, 2 here.
        assertEquals(2, malwareUpdates(app).get(1).getIntExtra("type", -1));
    }

    @Test
    public void dateChangeResetsThePatchDialogCount() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts from a non-zero count so the reset to 0 is visible.
        SharedPreferencesUtil.putInt(app, "patch_dialog_times", 3);
        app.sendBroadcast(new Intent("android.intent.action.DATE_CHANGED"));
        // This path needs no WorkManager thread, so a single main-looper idle is enough.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SharedPreferencesUtil.getInt(app, "patch_dialog_times"));
    }

    private static Intent virusFound(int type, String... packages) {
        // package_list goes in as a String ArrayList extra, the form the receiver reads.
        return new Intent("com.oppo.safe.action.VIRUS_FOUND").putExtra("type", type)
                .putStringArrayListExtra("package_list", new ArrayList<>(List.of(packages)));
    }

    private static List<Intent> malwareUpdates(Application app) {
        List<Intent> sent = new ArrayList<>();
        // Collects matching broadcasts in send order, so index 0 is the first update and index 1
        // the second.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("unpdate_malicious_app".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** The work runs on WorkManager's threads and starts from the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of idle plus 50 ms, about 10 s; the final assert reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
