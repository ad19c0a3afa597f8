/*
 * Action built on each dispatchPayAppExit call that captures the show flag and passes it to
 * onVisibilityChanged on each registered UI; the untyped invoke casts the argument and returns
 * Unit.
 */
package app.nordevia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PayAppExitDispatch extends Lambda implements Function1 {
    final boolean $show;

    PayAppExitDispatch(boolean show) {
        super(1);
        this.$show = show;
    }

    public final void invoke(FluidCardBase ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        ui.onVisibilityChanged(this.$show);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((FluidCardBase) obj);
        return Unit.INSTANCE;
    }
}
