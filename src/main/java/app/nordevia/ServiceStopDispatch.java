/*
 * Stateless singleton action sent by unbindScanService after the service reference is dropped and
 * results cleared; it calls onDetach on each registered UI, and the untyped invoke returns Unit.
 */
package app.nordevia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ServiceStopDispatch extends Lambda implements Function1 {
    public static final ServiceStopDispatch INSTANCE = new ServiceStopDispatch();

    ServiceStopDispatch() {
        super(1);
    }

    public final void invoke(FluidCardBase ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        ui.onDetach();
    }

    @Override
    public Object invoke(Object obj) {
        invoke((FluidCardBase) obj);
        return Unit.INSTANCE;
    }
}
