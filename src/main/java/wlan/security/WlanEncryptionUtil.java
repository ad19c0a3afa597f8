/*
 * Reads the connected Wi-Fi network's SSID and decides whether that network is encrypted. Both
 * public methods need the fine-location permission and a Wi-Fi manager. When either is missing,
 * getSsid returns null while isEncrypted treats the network as encrypted, so only a confirmed open
 * network counts as a risk.
 */
package wlan.security;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.oplus.securepay.util.SecurePayLog;

import java.util.List;

public abstract class WlanEncryptionUtil {
    public static String getSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        if (wifiManager == null) {
            SecurePayLog.errorTagged("WlanEncryptionUtil", "wifiManager is null");
            return null;
        } else if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            SecurePayLog.debugTagged("WlanEncryptionUtil", "permission is not granted");
            return null;
        } else {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
                SecurePayLog.errorTagged("WlanEncryptionUtil", "wifiManager is null");
                return null;
            }
            String ssid = connectionInfo.getSSID();
            // Surrounding quotes are stripped only when both are present: a quoted Home becomes
            // Home, while an unquoted or empty name is returned unchanged.
            return (TextUtils.isEmpty(ssid) || !ssid.startsWith("\"") || !ssid.endsWith("\"")) ? ssid : ssid.substring(1, ssid.length() - 1);
        }
    }

    /**
     * Maps the saved configuration's key-management bits to a small code, testing bits in a fixed
     * order so the first set bit wins. With none set, a WEP key in slot 0 gives 1 and an open
     * network gives 0.
     */
    private static int getSecurityType(WifiConfiguration wifiConfiguration) {
        if (wifiConfiguration.allowedKeyManagement.get(1)) {
            return 2;
        }
        if (wifiConfiguration.allowedKeyManagement.get(2) || wifiConfiguration.allowedKeyManagement.get(3)) {
            return 3;
        }
        if (wifiConfiguration.allowedKeyManagement.get(8)) {
            return 6;
        }
        if (wifiConfiguration.allowedKeyManagement.get(9)) {
            return 7;
        }
        return wifiConfiguration.wepKeys[0] != null ? 1 : 0;
    }

    public static boolean isEncrypted(Context context) {
        // Starts true so that every path except a matched open network reports encrypted.
        boolean z = true;
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        if (wifiManager == null) {
            SecurePayLog.errorTagged("WlanEncryptionUtil", "wifiManager is null");
            return true;
        } else if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            SecurePayLog.debugTagged("WlanEncryptionUtil", "permission is not granted");
            return true;
        } else {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (connectionInfo == null || configuredNetworks == null || configuredNetworks.isEmpty()) {
                SecurePayLog.debugTagged("WlanEncryptionUtil", "isEncrypted # activeInfo= " + connectionInfo + ", wifiConfigList= " + configuredNetworks);
                return true;
            }
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                // The saved configuration is matched by network id; only a security type of 0
                // makes the result false.
                if (connectionInfo.getNetworkId() == wifiConfiguration.networkId) {
                    int securityType = getSecurityType(wifiConfiguration);
                    SecurePayLog.debugTagged("WlanEncryptionUtil", "isEncrypted # securityType= " + securityType);
                    if (securityType == 0) {
                        z = false;
                    }
                    return z;
                }
            }
            // No saved configuration matches the connection, so the network is assumed encrypted.
            return true;
        }
    }
}
