// Stand-in for the phone maker's IPC framework class com.oplus.epona.Response.
package com.oplus.epona;

import android.os.Bundle;

public class Response {
    private final boolean successful;
    private final String message;
    private final Bundle bundle;

    private Response(boolean successful, String message, Bundle bundle) {
        this.successful = successful;
        this.message = message;
        this.bundle = bundle;
    }

    public static Response newResponse(Bundle bundle) {
        return new Response(true, "", bundle);
    }

    public static Response errorResponse(String message) {
        return new Response(false, message, new Bundle());
    }

    public static Response errorResponse(Exception exception) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("epona_exception_info", exception);
        return new Response(false, "response has exception", bundle);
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
}
