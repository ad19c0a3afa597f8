/*
 * Receives card event callbacks and only logs them: card creation errors by their error code, and
 * service closes by package and service name. It keeps no state and calls nothing else. The
 * Companion holds no members.
 */
package com.oplus.securepay.provider;

import com.oplus.pantanal.seedling.SeedlingCardEventProvider;
import com.oplus.pantanal.seedling.bean.CardCreateErrorBean;
import com.oplus.securepay.util.SecurePayLog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PayScanCardEventWidgetProvider extends SeedlingCardEventProvider {
    public static final String TAG = "PayScanCardEventWidgetProvider";

    public static final Companion Companion = new Companion(null);

    public void onCardCreateErrorInfo(CardCreateErrorBean cardErrorInfo) {
        Intrinsics.checkNotNullParameter(cardErrorInfo, "cardErrorInfo");
        SecurePayLog.debugTagged(TAG, "[onCardCreateErrorInfo] " + cardErrorInfo.getErrorCode());
    }



    public void onServiceClose(String pkgName, String serviceName) {
        SecurePayLog.debugTagged(TAG, "[onServiceClose] " + pkgName + " " + serviceName);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
