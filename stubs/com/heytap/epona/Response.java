// Stand-in for the older (HeyTap) build of the phone maker's IPC framework class com.heytap.epona.Response.
package com.heytap.epona;

import android.os.Bundle;

public class Response {
    private final boolean successful;
    private final String message;
    private final Bundle bundle;
    private final Throwable throwable;

    public Response(boolean successful, String message, Bundle bundle, Throwable throwable) {
        this.successful = successful;
        this.message = message;
        this.bundle = bundle;
        this.throwable = throwable;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getMessage() {
        return message;
    }

    /** Rethrows the exception the callee reported, if it is of the given type. */
    @SuppressWarnings("unchecked")
    public <T extends Throwable> void checkThrowable(Class<T> type) throws T {
        if (type.isInstance(throwable)) {
            throw (T) throwable;
        }
    }
}
