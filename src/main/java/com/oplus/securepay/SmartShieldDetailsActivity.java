/*
 * Hosts a BlankTitleFragment in the shared container layout with the same system bar styling and
 * bottom padding as the other screens. The activity keeps itself in ActivityStack from onCreate
 * until onDestroy.
 */
package com.oplus.securepay;

import android.os.Bundle;

import app.securepay.main.ActivityStack;
import app.securepay.main.LayoutIds;
import app.securepay.main.BlankTitleFragment;
import app.securepay.main.ViewIds;

import com.oplus.securepay.util.SystemBarUtil;

public final class SmartShieldDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.containerActivity);
        ActivityStack.push(this);
        SystemBarUtil.setSystemBarsWithColor(this);
        applyBottomPadding(findViewById(ViewIds.fragmentContainer));
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, new BlankTitleFragment()).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }
}
