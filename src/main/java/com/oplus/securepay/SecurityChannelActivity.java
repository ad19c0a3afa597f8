/*
 * Shows the security channel screen by putting a SecurityChannelFragment into the shared container
 * layout under a title taken from resources. The activity keeps itself in ActivityStack between
 * onCreate and onDestroy.
 */
package com.oplus.securepay;

import android.os.Bundle;

import app.securepay.main.ActivityStack;
import app.securepay.main.LayoutIds;
import app.securepay.main.ResourceIds;
import app.securepay.main.ViewIds;

import com.oplus.securepay.util.SharedPreferencesUtil;
import com.oplus.securepay.util.SystemBarUtil;

public final class SecurityChannelActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.containerActivity);
        ActivityStack.push(this);
        SystemBarUtil.setSystemBarsWithColor(this);
        applyBottomPadding(findViewById(ViewIds.fragmentContainer));
        setTitle(getResources().getString(ResourceIds.securityChannelTitle));
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, new SecurityChannelFragment()).commitAllowingStateLoss();
        // Sets is_first_to_guard_page to true in shared preferences every time the activity is
        // created, not only the first time.
        SharedPreferencesUtil.putBoolean(this, "is_first_to_guard_page", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }
}
