/*
 * Keeps a per-device list of trusted SSIDs as one string in shared preferences under trust_wlan,
 * with entries joined by |. onStateToggle adds or removes the SSID given at construction, then
 * broadcasts the new state locally, and WlanProtectionSecurityItem's trust receiver picks it up.
 * Adding or removing is skipped for an empty or null SSID.
 */
package wlan.security;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.securepay.main.AppStatus;
import app.securepay.main.ResourceIds;
import app.securepay.main.RiskDialogWrapper;
import com.oplus.securepay.util.SecurePayUtils;
import com.oplus.securepay.util.SecurityEventInserter;
import com.oplus.securepay.util.SecurePayLog;
import com.oplus.securepay.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WlanTrustManager {

    private Context context;
    private String ssid;

    public WlanTrustManager(Context context, String ssid) {
        this.context = context;
        setSsid(ssid);
    }

    /**
     * Rebuilds the list without this SSID, empty entries or repeats: stored a|b|a|c, with b
     * removed, gives a|c. The substring check skips the write entirely when the SSID cannot be
     * present.
     */
    private void removeTrustedSsid() {
        String str;
        if (TextUtils.isEmpty(this.ssid)) {
            return;
        }
        String string2 = SharedPreferencesUtil.getString(this.context, "trust_wlan");
        if (TextUtils.isEmpty(string2) || !string2.contains(this.ssid)) {
            return;
        }
        String[] split = TextUtils.split(string2, "\\|");
        if (split.length > 0) {
            ArrayList arrayList = null;
            for (String str2 : split) {
                if (!TextUtils.isEmpty(str2) && !str2.equals(this.ssid) && !SecurePayUtils.containsItem(arrayList, str2)) {
                    if (arrayList == null) {
                        arrayList = new ArrayList();
                    }
                    arrayList.add(str2);
                }
            }
            if (arrayList == null || arrayList.isEmpty()) {
                str = "";
            } else {
                StringBuilder sb = new StringBuilder();
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    sb.append((String) it.next()).append("|");
                }
                // Drops the trailing | left by the loop.
                sb.setLength(sb.length() - 1);
                str = sb.toString();
            }
            string2 = str;
        }
        SharedPreferencesUtil.putString(this.context, "trust_wlan", string2);
    }

    /**
     * Parses the stored string into distinct non-empty entries; returns null when nothing is
     * stored.
     */
    private List getTrustedSsidList() {
        String string2 = SharedPreferencesUtil.getString(this.context, "trust_wlan");
        if (TextUtils.isEmpty(string2)) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (String str : TextUtils.split(string2, "\\|")) {
            if (!TextUtils.isEmpty(str) && !SecurePayUtils.containsItem(arrayList, str)) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    /**
     * Removes empty entries and any earlier copy of this SSID, then appends it last: stored b|a|c,
     * with a added, gives b|c|a. Repeats of other entries are kept.
     */
    private void addTrustedSsid() {
        String str;
        if (TextUtils.isEmpty(this.ssid)) {
            return;
        }
        String string2 = SharedPreferencesUtil.getString(this.context, "trust_wlan");
        if (TextUtils.isEmpty(string2)) {
            str = this.ssid;
        } else {
            ArrayList arrayList = null;
            for (String str3 : TextUtils.split(string2, "\\|")) {
                if (!TextUtils.isEmpty(str3) && !str3.equals(this.ssid)) {
                    if (arrayList == null) {
                        arrayList = new ArrayList();
                    }
                    arrayList.add(str3);
                }
            }
            if (arrayList == null) {
                str = this.ssid;
            } else {
                StringBuilder sb = new StringBuilder();
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    sb.append((String) it.next()).append("|");
                }
                sb.append(this.ssid);
                str = sb.toString();
            }
        }
        SharedPreferencesUtil.putString(this.context, "trust_wlan", str);
        int state2 = AppStatus.getState();
        // A trust event is recorded only when the global app state is 4 or 6.
        if (state2 == 4 || state2 == 6) {
            SecurityEventInserter.insertSecurityEvent(this.context, this.context.getResources().getString(ResourceIds.protectionDialogTitle), RiskDialogWrapper.RiskChoice.TRUST, 2, AppStatus.getMessage());
        }
    }

    /**
     * Exact match against the parsed list, unlike the substring test in removeTrustedSsid.
     */
    public boolean isTrusted() {
        return SecurePayUtils.containsItem(getTrustedSsidList(), this.ssid);
    }

    public void onStateToggle(boolean isStateOn) {
        SecurePayLog.debugTagged("WlanTrustStateListener", "onStateToggle, isStateOn=" + isStateOn);
        // Storage changes before the broadcast, so a receiver that reads the list sees the new
        // state.
        if (isStateOn) {
            addTrustedSsid();
        } else {
            removeTrustedSsid();
        }
        Intent intent = new Intent("local.intent.action.WLAN_TRUST");
        intent.putExtra("trust", isStateOn);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
