/*
 * Action created on each dispatchSystemRoot call that captures a package name and passes it to
 * updateAppPackName on each registered UI; unlike dispatchScanStart, the stored scan results are
 * kept.
 */
package app.nordevia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SystemRootDispatch extends Lambda implements Function1 {
    final String $appPackName;

    SystemRootDispatch(String appPackName) {
        super(1);
        this.$appPackName = appPackName;
    }

    public final void invoke(FluidCardBase ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        ui.updateAppPackName(this.$appPackName);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((FluidCardBase) obj);
        return Unit.INSTANCE;
    }
}
