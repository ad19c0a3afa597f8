package com.oplus.securepay.trust;

import com.oplus.securepay.widget.RiskPreference;

/**
 * Overrides the base check so this preference always reports itself as trusted.
 */
public class TrustStatePreference extends RiskPreference {

    @Override
    public boolean isTrusted() {
        return true;
    }
}
