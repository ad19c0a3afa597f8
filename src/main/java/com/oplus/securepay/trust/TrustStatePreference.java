/*
 * A RiskPreference whose isTrusted override returns true unconditionally, whatever context it was
 * built with.
 */
package com.oplus.securepay.trust;

import android.content.Context;

import com.oplus.securepay.widget.RiskPreference;

public class TrustStatePreference extends RiskPreference {

    public TrustStatePreference(Context context) {
        super(context);
    }

    @Override
    public boolean isTrusted() {
        return true;
    }
}
