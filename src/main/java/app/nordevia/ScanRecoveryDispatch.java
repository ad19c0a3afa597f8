/*
 * Stateless singleton action used by dispatchScanRecovery, which clears the stored scan results
 * first; for each registered UI it calls onScanRecovery, and the untyped invoke returns Unit.
 */
package app.nordevia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ScanRecoveryDispatch extends Lambda implements Function1 {
    public static final ScanRecoveryDispatch INSTANCE = new ScanRecoveryDispatch();

    ScanRecoveryDispatch() {
        super(1);
    }

    public final void invoke(FluidCardBase ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        ui.onScanRecovery();
    }

    @Override
    public Object invoke(Object obj) {
        invoke((FluidCardBase) obj);
        return Unit.INSTANCE;
    }
}
