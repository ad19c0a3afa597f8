/*
 * Static helpers for how an activity is shown. They pick the toolbar back icon from an intent flag
 * and the embedding state, build launch options that ask for a flexible window, and read night
 * mode and flexible-window suitability from a Configuration. The feature-gated methods check
 * FeatureSupport first and return null or false when the device lacks the feature, so callers must
 * accept those results.
 */
package com.oplus.securepay.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.window.embedding.ActivityEmbeddingController;

import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.flexiblewindow.FlexibleWindowManager;

import app.securepay.main.DrawableIds;
import features.FeatureSupport;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityUtils {
    public static final ActivityUtils instance = new ActivityUtils();

    private ActivityUtils() {
    }

    /**
     * Does nothing when activity is null. The icon is cleared only when the launching intent sets
     * adapt_back_icon to true and the activity is embedded; otherwise the default navigation
     * drawable is set.
     */
    public static final void updateNavigationIcon(Activity activity, COUIToolbar toolbar) {
        Intrinsics.checkNotNullParameter(toolbar, "toolbar");
        if (activity != null) {
            if (SecurePayIntents.getBooleanExtraSafe(activity.getIntent(), "adapt_back_icon", false) && isActivityEmbedded(activity)) {
                toolbar.setNavigationIcon(null);
            } else {
                toolbar.setNavigationIcon(DrawableIds.navigationIcon);
            }
        }
    }

    private static final int getFlexiblePosition() {
        // getLayoutDirectionFromLocale returns 1 (View.LAYOUT_DIRECTION_RTL) for right-to-left
        // locales. So an Arabic default locale yields 1 and an English one yields 2.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != 1 ? 2 : 1;
    }

    /**
     * Returns null when flexible windows are unsupported. Otherwise the flags below are attached
     * to a basic ActivityOptions through FlexibleWindowManager, and its result is returned.
     */
    public static final Bundle makeFlexibleOptions() {
        if (!FeatureSupport.isFlexibleWindowSupported()) {
            return null;
        }
        ActivityOptions activityOptionsMakeBasic = ActivityOptions.makeBasic();
        Bundle bundle = new Bundle();
        bundle.putBoolean("androidx.activity.StartFlexibleActivity", true);
        bundle.putBoolean("androidx.activity.FlexibleDescendant", false);
        bundle.putInt("androidx.activity.FlexiblePosition", getFlexiblePosition());
        return FlexibleWindowManager.getInstance().setExtraBundle(activityOptionsMakeBasic, bundle);
    }

    public static final boolean isActivityEmbedded(Activity activity) {
        if (!FeatureSupport.isFoldOrTablet()) {
            return false;
        }
        if (activity == null) {
            return false;
        }
        // Any Throwable from the embedding library is logged and turned into false. A failure
        // therefore gives the same answer as a device that is not a fold or tablet.
        boolean z = false;
        Throwable exceptionOrNull = null;
        try {
            ActivityEmbeddingController.Companion companion2 = ActivityEmbeddingController.Companion;
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            z = companion2.getInstance(applicationContext).isActivityEmbedded(activity);
        } catch (Throwable th) {
            exceptionOrNull = th;
        }
        if (exceptionOrNull == null) {
            return z;
        }
        SecurePayLog.errorTagged("ActivityUtils", "isActivityEmbedded fail : " + exceptionOrNull.getMessage());
        return false;
    }

    public static final boolean isNightMode(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static final boolean isFlexibleConfigSuitable(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        if (!FeatureSupport.isFlexibleWindowSupported()) {
            return false;
        }
        return FlexibleWindowManager.isFlexibleActivitySuitable(configuration);
    }
}
