/*
 * Builds the fixed values used to reach a wallet or TSM service: a service action string made from
 * a package name, a JSON authorization request, and a deep link that opens the wallet's CTA
 * authorization screen in whichever wallet package is installed. It also reads the ctaPassed flag
 * from a JSON response. openWalletCtaAuth depends on getWalletPackage to choose the target app.
 * Every failure is logged and swallowed, so callers get a default or partial result instead of an
 * exception.
 */
package com.oplus.securepay.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceHelper {
    public static final ServiceHelper INSTANCE = new ServiceHelper();

    private ServiceHelper() {
    }

    public static final String getTsmServiceAction(String packageName) {
        // For example, "com.example" gives "com.example.nfc.action.TSM_EX_SERVICE".
        return packageName + ".nfc.action.TSM_EX_SERVICE";
    }

    public static final String buildAuthRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("aid", "aid");
            jsonObject.put("pkgName", "com.coloros.securepay");
            jsonObject.put("bizId", "MKey");
            jsonObject.put("orgId", "100002");
        } catch (JSONException e) {
            SecurePayLog.errorTagged("ServiceHelper", e.toString());
        }
        String json = jsonObject.toString();
        return json;
    }

    // Prefers the wallet app when it is installed, otherwise falls back to the TAS package.
    public static final String getWalletPackage(Context context) {
        // Stays null when the lookup throws, and the return maps null to the fallback package.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.finshell.wallet", 0);
        } catch (PackageManager.NameNotFoundException e) {
            SecurePayLog.errorTagged("ServiceHelper", e.toString());
        }
        return packageInfo == null ? "com.heytap.tas" : "com.finshell.wallet";
    }

    public static final void openWalletCtaAuth(Context context) {
        Uri.Builder builder = Uri.parse("wallet://fintech/tsm/ctaAuth?returnToWalletIndex=false&channel=nfc").buildUpon();
        // appendQueryParameter returns the same Uri.Builder, so parameters added through
        // queryBuilder also appear in builder.build().
        Uri.Builder queryBuilder = builder.appendQueryParameter("from", "eshield").appendQueryParameter("bizId", "MKey");
        queryBuilder.appendQueryParameter("orgId", "100002").appendQueryParameter("pkg", "com.coloros.securepay").appendQueryParameter("url", "oplus.intent.action.SECURE_PAY_GUARD");
        Uri uri = builder.build();
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Limits resolution to the chosen app. If it has no activity for this link, startActivity
        // throws ActivityNotFoundException, which is only logged.
        intent.setPackage(getWalletPackage(context));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SecurePayLog.errorTagged("ServiceHelper", e.toString());
        }
    }

    public static final boolean isCtaNotPassed(String json) {
        boolean notPassed = false;
        try {
            // Returns true only when data.ctaPassed is exactly 0. Any other number, a missing data
            // object or key, or malformed JSON gives false; for example {"data":{"ctaPassed":0}}
            // gives true and {"data":{"ctaPassed":1}} gives false.
            if (new JSONObject(json).getJSONObject("data").getInt("ctaPassed") == 0) {
                notPassed = true;
            }
        } catch (JSONException e) {
            SecurePayLog.errorTagged("ServiceHelper", e.toString());
        }
        return notPassed;
    }
}
