// Stand-in for the phone maker's IPC framework class com.oplus.epona.Call.
package com.oplus.epona;

import java.util.function.Function;

public class Call {
    private final Request request;

    Call(Request request) {
        this.request = request;
    }

    public Response execute() {
        Function<Request, Response> provider =
                Epona.PROVIDERS.get(request.getComponentName() + "/" + request.getActionName());
        return provider == null ? Response.errorResponse("no provider for " + request.getComponentName()
                + "/" + request.getActionName()) : provider.apply(request);
    }

    public void asyncExecute(Callback callback) {
        callback.onReceive(execute());
    }

    public interface Callback {
        void onReceive(Response response);
    }
}
