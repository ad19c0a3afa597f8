/*
 * Risk-dialog action built with a given choice; running it performs no work.
 */
package accessibility.risk;

import app.securepay.main.RiskDialogWrapper;

public final class ExitAppAction extends RiskDialogWrapper.RiskAction {
    ExitAppAction(RiskDialogWrapper.RiskChoice riskChoice) {
        super(riskChoice);
    }

    @Override
    public void run() {
    }
}
