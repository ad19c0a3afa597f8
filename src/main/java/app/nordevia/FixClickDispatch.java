/*
 * Stateless singleton action that ScanUIManager passes to dispatchToUi; applied to each registered
 * UI it calls onScanStart, and the untyped invoke casts its argument and returns Unit.
 */
package app.nordevia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FixClickDispatch extends Lambda implements Function1 {
    public static final FixClickDispatch INSTANCE = new FixClickDispatch();

    FixClickDispatch() {
        super(1);
    }

    public final void invoke(FluidCardBase ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        ui.onScanStart();
    }

    @Override
    public Object invoke(Object obj) {
        invoke((FluidCardBase) obj);
        return Unit.INSTANCE;
    }
}
