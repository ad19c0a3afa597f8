/*
 * Shows the secure-pay settings screen by placing a SecurePaySettingsFragment in the shared
 * container layout. The activity is registered in ActivityStack from onCreate until onDestroy, and
 * it styles the system bars and bottom padding. It picks the window background from the night-mode
 * state, and picks it again whenever a configuration change is delivered to it.
 */
package com.oplus.securepay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import app.securepay.main.ActivityStack;
import app.securepay.main.ColorIds2;
import app.securepay.main.LayoutIds;
import app.securepay.main.SecurePaySettingsFragment;
import app.securepay.main.ViewIds;

import com.oplus.securepay.util.ActivityUtils;
import com.oplus.securepay.util.SystemBarUtil;

public final class SecurePaySettingActivity extends BaseActivity {
    /**
     * Does nothing when no window is attached. Otherwise it chooses the night or default
     * background colour resource from the current configuration, so a day/night switch changes the
     * background.
     */
    private final void updateWindowBackground() {
        Window window = getWindow();
        if (window != null) {
            Configuration configuration = getResources().getConfiguration();
            if (ActivityUtils.isNightMode(configuration)) {
                window.setBackgroundDrawableResource(ColorIds2.nightBackground);
            } else {
                window.setBackgroundDrawableResource(ColorIds2.defaultBackground);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowBackground();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.containerActivity);
        ActivityStack.push(this);
        SystemBarUtil.setSystemBarsWithColor(this);
        applyBottomPadding(findViewById(ViewIds.fragmentContainer));
        // Because this replaces rather than adds, a fragment restored after recreation is swapped
        // for a new one instead of being stacked under it.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, new SecurePaySettingsFragment()).commitAllowingStateLoss();
        updateWindowBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }
}
