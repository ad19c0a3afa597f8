/*
 * Action created on each dispatchScanStart call that captures the package name and passes it to
 * setAppPackName on each registered UI; the manager has already cleared any stored results by
 * then.
 */
package app.nordevia;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ScanStartDispatch extends Lambda implements Function1 {
    final String $appPackName;

    ScanStartDispatch(String appPackName) {
        super(1);
        this.$appPackName = appPackName;
    }

    public final void invoke(FluidCardBase ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        ui.setAppPackName(this.$appPackName);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((FluidCardBase) obj);
        return Unit.INSTANCE;
    }
}
