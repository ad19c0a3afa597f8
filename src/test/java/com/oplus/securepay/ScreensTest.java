/*
 * Drives the app's screens through Robolectric. Each test starts an activity as its manifest entry
 * resolves it, finds preference rows in the fragment's RecyclerView, taps them and reads back the
 * stored state. After each step the main looper advances by one second of virtual time. Taps that
 * open dialogs are spaced by real sleeps because of a 600 ms wall-clock tap guard. The tests also
 * check effects outside the UI: the secure setting "secure_pay_switch", the saved allow-list file,
 * the bound key service and local broadcasts.
 */
package com.oplus.securepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.securepay.allow.AllowListActivity;
import com.oplus.securepay.scan.MibeDexHelp;
import com.oplus.securepay.widget.InstallAppPreference;
import com.oplus.securepay.widget.SmartShieldDetailsPreference;
import com.oplus.securepay.widget.SmartShieldStatementPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.checklist.AppListUpdater;
import app.securepay.main.ViewIds;
import mkey.MKeyService;

/** The settings, allow list, security channel, smart-shield details and permission screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Starts the component the intent names, as the manifest declares it. */
    private static <T extends Activity> T start(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, cls.getName());
        // Fails early if the manifest does not declare the activity, since buildActivity would
        // create it anyway.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task posted up to one second ahead; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    private static View row(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        // The position is found by preference key, then the list is scrolled there, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row after a pause: taps within 600 ms of the last one (wall clock) are ignored. */
    private static AlertDialog clickAndGetDialog(View row) throws InterruptedException {
        // 650 ms is just past the 600 ms guard, so consecutive taps in one test are never dropped
        // as repeats.
        Thread.sleep(650);
        row.performClick();
        idle();
        // Returns the latest dialog shown. If the tap opened none, this is an earlier dialog or
        // null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int secureSwitch() {
        // Falls back to 1 when the setting is absent, which counts as protection on.
        return Settings.Secure.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "secure_pay_switch", 1);
    }

    @Test
    public void turningProtectionOffAsksFirstAndBackOrTheOtherButtonKeepsItOn() throws Exception {
        SecurePaySettingActivity activity = start(SecurePaySettingActivity.class);
        PreferenceFragmentCompat fragment = fragment(activity);
        SwitchPreferenceCompat preference = fragment.findPreference("secure_pay_enable");
        assertTrue(preference.isChecked());
        View row = row(fragment, "secure_pay_enable");

        AlertDialog dialog = clickAndGetDialog(row);
        assertTrue(dialog.isShowing());
        // Opening the dialog alone must leave the setting at 1; only a confirmation changes it.
        assertEquals(1, secureSwitch());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(preference.isChecked());
        assertEquals(1, secureSwitch());

        dialog = clickAndGetDialog(row);
        // Back acts on key up, so after ACTION_DOWN alone the dialog is still showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(preference.isChecked());
        assertEquals(1, secureSwitch());

        dialog = clickAndGetDialog(row);
        // Only the positive button turns the switch off and writes 0 to the secure setting.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(preference.isChecked());
        assertEquals(0, secureSwitch());
    }

    @Test
    public void selectAllChecksEveryAppAndRemovingSavesWhatIsLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The list is changed in place, so the screen reads the same object and the final equality
        // check sees what was removed.
        List<String> allowed = MibeDexHelp.INSTANCE.getUserAddWhiteList();
        allowed.addAll(Arrays.asList("com.example.reader", "com.example.recorder", "com.example.notes"));
        AllowListActivity activity = start(AllowListActivity.class);
        RecyclerView list = activity.findViewById(ViewIds.recyclerView);
        assertEquals(3, list.getChildCount());
        assertEquals("com.example.reader", ((TextView) list.getChildAt(0).findViewById(ViewIds.appName)).getText());

        shadowOf(activity).clickMenuItem(ViewIds.menuAdd);
        idle();
        shadowOf(activity).clickMenuItem(ViewIds.menuSelectAll);
        idle();
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(ViewIds.checkBox)).isChecked());
        }
        // With every row checked, the select-all item's title switches to offer the reverse
        // action.
        assertEquals("Deselect all", shadowOf(activity).getOptionsMenu().findItem(ViewIds.menuSelectAll).getTitle());
        // Tapping a row toggles its check box, so notes ends up unchecked and survives the
        // removal.
        list.getChildAt(2).performClick();
        idle();
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(ViewIds.checkBox)).isChecked());

        // The checked apps leave the in-memory list at once, but the XML file appears later, hence
        // the polling below.
        activity.findViewById(ViewIds.actionButton).performClick();
        idle();
        assertEquals(Arrays.asList("com.example.notes"), allowed);
        File saved = app.getFileStreamPath("accessibility_white_package_user.xml");
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            Thread.sleep(50);
        }
        // The file can exist before writing ends, so a further 200 ms pause comes before it is
        // read.
        Thread.sleep(200);
        String xml = Files.readString(saved.toPath());
        assertTrue(xml.contains("com.example.notes"));
        assertFalse(xml.contains("com.example.reader"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void switchingABankKeyOnOpensItInTheKeyServiceAndOffAsksFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo bank = new PackageInfo();
        bank.packageName = "com.qdccb.bank";
        bank.applicationInfo = new ApplicationInfo();
        bank.applicationInfo.packageName = bank.packageName;
        shadowOf(app.getPackageManager()).installPackage(bank);
        // The shield starts stored as off, so the first tap must switch it on.
        AppListUpdater.saveShieldState(app, "com.qdccb.bank", false);
        MKeyService.Stub keyService = new MKeyService.Stub();
        // The key-service intent is bound to an MKeyService.Stub the test holds, so isKeyOpen can
        // be read directly.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("cn.rockycore.action.manager.mkey").setPackage("cn.rockycore.mkey"),
                new ComponentName("cn.rockycore.mkey", "cn.rockycore.mkey.MKeyService"), keyService);
        SecurityChannelActivity activity = start(SecurityChannelActivity.class);
        PreferenceFragmentCompat fragment = fragment(activity);
        assertNotNull(fragment.findPreference("preference_channel_view"));
        PreferenceGroup banks = fragment.findPreference("support_channel_list");
        assertEquals(5, banks.getPreferenceCount());
        assertEquals("com.qdccb.bank", banks.getPreference(0).getKey());

        row(fragment, "com.qdccb.bank").performClick();
        idle();
        // The getter's default is false, so a true result proves a true value was written.
        assertTrue(keyService.isKeyOpen("com.qdccb.bank"));
        assertTrue(AppListUpdater.getShieldState(app, "com.qdccb.bank", false));

        AlertDialog dialog = clickAndGetDialog(row(fragment, "com.qdccb.bank"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(keyService.isKeyOpen("com.qdccb.bank"));
        // The default here is true, so false proves a stored false rather than a missing value.
        assertFalse(AppListUpdater.getShieldState(app, "com.qdccb.bank", true));

        // Without a market app, a bank's install button leaves the screen as it is.
        shadowOf(app).checkActivities(true);
        row(fragment, banks.getPreference(1).getKey()).findViewById(ViewIds.actionButton).performClick();
        assertFalse(activity.isFinishing());

        // A bank installed while the screen is open gets a switch row.
        bank.packageName = bank.applicationInfo.packageName = "com.bankofbeijing.mobilebanking";
        shadowOf(app.getPackageManager()).installPackage(bank);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + bank.packageName)));
        idle();
        assertTrue(fragment.findPreference(bank.packageName) instanceof InstallAppPreference);
    }

    @Test
    public void smartShieldDetailsShowItsRows() {
        PreferenceFragmentCompat fragment = fragment(start(SmartShieldDetailsActivity.class));
        assertTrue(fragment.getPreferenceScreen().getPreference(0) instanceof SmartShieldDetailsPreference);
        assertTrue(fragment.getPreferenceScreen().getPreference(1) instanceof SmartShieldStatementPreference);
        TextView details = fragment.getListView().getChildAt(0).findViewById(ViewIds.smartShieldDetailsText);
        assertTrue(details.getText().toString().contains("Acme"));
    }

    @Test
    public void permissionScreenResumesTheScanAndClosesAfterASecond() {
        Application app = RuntimeEnvironment.getApplication();
        boolean[] resumed = new boolean[1];
        // The resume signal goes through LocalBroadcastManager, so the receiver is registered on
        // the same application instance.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resumed[0] = true;
            }
        }, new IntentFilter("action.task.resume"));
        Intent intent = new Intent().setClassName(app, PermissionActivity.class.getName());
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).create().start().resume().get();
        // At 900 ms the resume broadcast has already arrived but the one-second close has not run;
        // 200 ms more crosses that mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(resumed[0]);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }
}
