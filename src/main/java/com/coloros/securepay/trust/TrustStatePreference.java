package com.coloros.securepay.trust;

import com.coloros.securepay.widget.RiskPreference;

/**
 * @Description: 信任状态View
 */
public class TrustStatePreference extends RiskPreference {

    /**
     * Overrides RiskPreference, whose K returns false, so that this one returns true.
     */
    @Override
    public boolean K() {
        return true;
    }
}
