// Stand-in for the phone maker's IPC framework class com.oplus.epona.Call.
package com.oplus.epona;

import android.content.pm.IPackageDeleteObserver;
import android.os.Bundle;

import java.util.function.Function;

public class Call {
    private final Request request;

    Call(Request request) {
        this.request = request;
    }

    /**
     * Answers from a provider in Epona's map, not over IPC; with none registered it gives an error
     * response.
     */
    public Response execute() {
        Function<Request, Response> provider =
                Epona.PROVIDERS.get(request.getComponentName() + "/" + request.getActionName());
        return provider == null ? Response.errorResponse("no provider for " + request.getComponentName()
                + "/" + request.getActionName()) : provider.apply(request);
    }

    public void asyncExecute(Callback callback) {
        if ("android.content.pm.PackageManager/deletePackage".equals(request.getComponentName() + "/" + request.getActionName())
                && !Epona.PROVIDERS.containsKey("android.content.pm.PackageManager/deletePackage")) {
            // The framework side deletes through the package manager and answers once it reports back.
            Bundle args = request.getBundle();
            Epona.getContext().getPackageManager().deletePackage(args.getString("packageName"), new IPackageDeleteObserver.Stub() {
                @Override
                public void packageDeleted(String packageName, int returnCode) {
                    Bundle result = new Bundle();
                    result.putString("packageName", packageName);
                    result.putInt("returnCode", returnCode);
                    callback.onReceive(Response.newResponse(result));
                }
            }, args.getInt("flags"));
            return;
        }
        // Answers synchronously on the caller's thread, before asyncExecute returns.
        callback.onReceive(execute());
    }

    public interface Callback {
        void onReceive(Response response);
    }
}
