/*
 * Holds one risk-flagged app: its name plus an uninstall flag and a whitelist flag. Only the
 * uninstall flag can change after construction. Equality and the hash code use all three fields,
 * so changing the uninstall flag through its setter changes both. An instance stored as a key in a
 * hash set or map should not be updated while it is stored.
 */
package com.oplus.securepay.category.app;

import kotlin.jvm.internal.Intrinsics;

public final class RiskAppInfo {
    private final String appName;
    private boolean unInstall;
    private boolean whiteList;

    public RiskAppInfo(String appName, boolean unInstall, boolean whiteList) {
        // A null name fails here with a Kotlin null-check exception, so appName is never null,
        // which hashCode relies on.
        Intrinsics.checkNotNullParameter(appName, "appName");
        this.appName = appName;
        this.unInstall = unInstall;
        this.whiteList = whiteList;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final boolean getUnInstall() {
        return this.unInstall;
    }

    public final boolean getWhiteList() {
        return this.whiteList;
    }

    public final void setUnInstall(boolean unInstall) {
        this.unInstall = unInstall;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RiskAppInfo)) {
            return false;
        }
        RiskAppInfo riskAppInfo = (RiskAppInfo) obj;
        if (!Intrinsics.areEqual(this.appName, riskAppInfo.appName)) {
            return false;
        }
        if (this.unInstall != riskAppInfo.unInstall) {
            return false;
        }
        return this.whiteList == riskAppInfo.whiteList;
    }

    public int hashCode() {
        return (((this.appName.hashCode() * 31) + Boolean.hashCode(this.unInstall)) * 31) + Boolean.hashCode(this.whiteList);
    }

    public String toString() {
        return "RiskAppInfo(appName=" + this.appName + ", unInstall=" + this.unInstall + ", isWhiteList=" + this.whiteList + ")";
    }
}
