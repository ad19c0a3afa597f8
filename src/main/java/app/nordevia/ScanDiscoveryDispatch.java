/*
 * Action built on each dispatchScanDiscovery call that hands the captured list to setSecurityList
 * on each registered UI. It holds the caller's list itself, while ScanUIManager keeps its own
 * mutable copy.
 */
package app.nordevia;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ScanDiscoveryDispatch extends Lambda implements Function1 {
    final List $securityList;

    ScanDiscoveryDispatch(List securityList) {
        super(1);
        this.$securityList = securityList;
    }

    public final void invoke(FluidCardBase ui) {
        Intrinsics.checkNotNullParameter(ui, "ui");
        ui.setSecurityList(this.$securityList);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((FluidCardBase) obj);
        return Unit.INSTANCE;
    }
}
