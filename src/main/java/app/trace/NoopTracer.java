/*
 * A Tracer that records nothing. Its three String methods return an empty string whatever their
 * input, and setSampled, reportStatus and reportError have no effect beyond, in the latter two,
 * passing one argument to Intrinsics.e.
 */
package app.trace;

import android.os.Bundle;

import java.util.Map;

import ya.Intrinsics;

public final class NoopTracer implements Tracer {
    public static final NoopTracer INSTANCE = new NoopTracer();
    private NoopTracer() {}
    
    @Override
    public String buildTraceHeader(String traceCtxJson, String spanName, Map tags) {
        Intrinsics.e(traceCtxJson, "traceCtxJson");
        Intrinsics.e(spanName, "spanName");
        return "";
    }
    
    @Override
    public void setSampled(String spanId, boolean sampled) {
    }
    
    @Override
    public String extractTraceContext(Bundle bundle, String spanName, Map tags) {
        Intrinsics.e(bundle, "bundle");
        Intrinsics.e(spanName, "spanName");
        return "";
    }
    
    @Override
    public String startSpan(String spanName, Map tags, Bundle bundle) {
        Intrinsics.e(spanName, "spanName");
        Intrinsics.e(tags, "tags");
        return "";
    }
    
    public void reportStatus(int statusCode, int subStatusCode, String traceCtxJson) {
        Intrinsics.e(traceCtxJson, "traceCtxJson");
    }
    
    public void reportError(String errorType, int code, String errorMsg) {
        Intrinsics.e(errorMsg, "errorMsg");
    }
}
