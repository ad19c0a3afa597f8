/*
 * Adapts a Kotlin one-argument function into a LiveData Observer by passing each onChanged value
 * to the function and discarding what it returns.
 */
package app.privacy;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class ObserverWrapper implements Observer, FunctionAdapter {
    private final Function1 function;

    ObserverWrapper(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    /**
     * Two adapters are equal when both are Observer and FunctionAdapter and wrap equal functions,
     * so a second adapter around the same function matches the first. hashCode is based on the
     * same function to stay consistent with equals.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
            return false;
        }
        return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
