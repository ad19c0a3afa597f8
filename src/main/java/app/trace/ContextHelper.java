/*
 * A stateless singleton reachable only through INSTANCE, since its constructor is private;
 * configure keeps nothing and changes nothing.
 */
package app.trace;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ContextHelper {
    public static final ContextHelper INSTANCE = new ContextHelper();
    private ContextHelper() {}
    
    /**
     * swallowErrors is ignored, and context is only null-checked.
     */
    public final void configure(Context context, boolean swallowErrors) {
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
