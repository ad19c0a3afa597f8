package app.trace;

import android.content.Context;

import ya.Intrinsics;

public final class ContextHelper {
    public static final ContextHelper INSTANCE = new ContextHelper();
    private ContextHelper() {}
    
    /**
     * swallowErrors is ignored, and context is only handed to Intrinsics.e.
     */
    public final void configure(Context context, boolean swallowErrors) {
        Intrinsics.e(context, "context");
    }
}
