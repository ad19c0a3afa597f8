/*
 * Stateless singleton action used by dispatchFoundRisk after the stored scan results are cleared;
 * applied to each registered UI it calls onPrepare, and the untyped invoke returns Unit.
 */
package app.nordevia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FoundRiskDispatch extends Lambda implements Function1 {
    public static final FoundRiskDispatch INSTANCE = new FoundRiskDispatch();

    FoundRiskDispatch() {
        super(1);
    }

    public final void invoke(FluidCardBase ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        ui.onPrepare();
    }

    @Override
    public Object invoke(Object obj) {
        invoke((FluidCardBase) obj);
        return Unit.INSTANCE;
    }
}
