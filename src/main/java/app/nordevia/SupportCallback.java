/*
 * Result callback for the fluid support query, sharing a BooleanRef and latch with the thread
 * waiting in SupportCheck.
 */
package app.nordevia;

import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.BooleanRef;

final class SupportCallback extends Lambda implements Function1 {
    final CountDownLatch $countDownLatch;
    final BooleanRef $isSupport;

    SupportCallback(BooleanRef booleanRef, CountDownLatch countDownLatch) {
        super(1);
        this.$isSupport = booleanRef;
        this.$countDownLatch = countDownLatch;
    }

    public final void invoke(boolean supported) {
        // Writing the answer before countDown lets the waiter read it after await; an answer
        // arriving after the 2-second wait is stored but never read.
        this.$isSupport.element = supported;
        this.$countDownLatch.countDown();
    }

    @Override
    public Object invoke(Object obj) {
        invoke(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }
}
