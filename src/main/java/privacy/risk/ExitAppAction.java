/*
 * Risk action bound to the exit-app choice; its run method performs no work when invoked, and
 * PrivacyRiskCard builds it.
 */
package privacy.risk;

import app.securepay.main.RiskDialogWrapper;

public final class ExitAppAction extends RiskDialogWrapper.RiskAction {

    ExitAppAction(RiskDialogWrapper.RiskChoice riskChoice) {
        super(riskChoice);
    }

    @Override
    public void run() {
    }
}
