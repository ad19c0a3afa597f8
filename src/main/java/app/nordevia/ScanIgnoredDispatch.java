/*
 * Stateless singleton action used by dispatchScanIgnored; applied to each registered UI it calls
 * onHide. That dispatch leaves the stored scan results untouched, unlike most others in
 * ScanUIManager.
 */
package app.nordevia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ScanIgnoredDispatch extends Lambda implements Function1 {
    public static final ScanIgnoredDispatch INSTANCE = new ScanIgnoredDispatch();

    ScanIgnoredDispatch() {
        super(1);
    }

    public final void invoke(FluidCardBase ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        ui.onHide();
    }

    @Override
    public Object invoke(Object obj) {
        invoke((FluidCardBase) obj);
        return Unit.INSTANCE;
    }
}
