/*
 * A RiskPreference variant whose only change is overriding K to return true, where RiskPreference
 * returns false.
 */
package com.coloros.securepay.trust;

import android.content.Context;

import com.coloros.securepay.widget.RiskPreference;

/**
 * @Description: 信任状态View
 */
public class TrustStatePreference extends RiskPreference {

    public TrustStatePreference(Context context) {
        super(context);
    }

    @Override
    public boolean K() {
        return true;
    }
}
