// Stand-in for the phone maker's framework class com.oplus.flexiblewindow.FlexibleWindowManager.
package com.oplus.flexiblewindow;

import android.app.ActivityOptions;
import android.content.res.Configuration;
import android.os.Bundle;

public class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    public Bundle setExtraBundle(ActivityOptions options, Bundle extras) {
        Bundle bundle = options.toBundle();
        bundle.putAll(extras);
        return bundle;
    }

    public static boolean isFlexibleActivitySuitable(Configuration configuration) {
        return false;
    }
}
