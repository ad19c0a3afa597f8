/*
 * Sends package-manager requests through Epona. Deletion is asynchronous, and its response reaches
 * a listener via PackageDeleteCallback. A match-any-user value is fetched synchronously once, at
 * class load. Failed responses are logged and never passed on.
 */
package packages.delete;

import android.os.BaseBundle;
import android.os.Binder;
import android.util.Log;

import com.oplus.epona.Call;
import com.oplus.epona.Epona;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

import compat.ApiLevel;

public abstract class PackageManagerNative {

    private static final String TAG = "PackageManagerNative";
    public static int matchAnyUser;

    static {
        // Runs during class initialization, so the first touch of this class makes a blocking
        // call; the field is -1 if that call fails.
        matchAnyUser = queryMatchAnyUser();
    }

    public static void handleResponse(PackageDeleteListener listener, Response response) {
        notifyListener(listener, response);
    }

    public static void deletePackage(String pkg, PackageDeleteListener listener, int flags) {
        ApiLevel.require(22);

        Request request = new Request.Builder()
                .setComponentName("android.content.pm.PackageManager")
                .setActionName("deletePackage")
                .withString("packageName", pkg)
                .withInt("flags", flags)
                .withInt("uid", Binder.getCallingUid())
                .withInt("pid", Binder.getCallingPid())
                .build();

        Call.Callback callback = new PackageDeleteCallback(listener);
        // Returns at once; the outcome arrives later through the callback.
        Epona.newCall(request).asyncExecute(callback);
    }

    private static int queryMatchAnyUser() {
        Request request = new Request.Builder()
                .setComponentName("android.content.pm.PackageManager")
                .setActionName("MATCH_ANY_USER")
                .build();
        Response response = Epona.newCall(request).execute();
        if (response.isSuccessful()) {
            // The value is read from the "result" key of a successful reply.
            return response.getBundle().getInt("result");
        } else {
            Log.w(TAG, "getMatchAnyUser: response failed");
            return -1;
        }
    }

    private static void notifyListener(PackageDeleteListener listener, Response response) {
        // On failure only the message is logged, and the listener is not called.
        if (!response.isSuccessful()) {
            Log.e(TAG, "onReceive: " + response.getMessage());
        } else {
            BaseBundle bundle = response.getBundle();
            // A null listener is allowed; a successful response is then dropped.
            if (listener != null) {
                // The package name and return code come from the response bundle's "packageName"
                // and "returnCode" keys.
                listener.packageDeleted(bundle.getString("packageName"), bundle.getInt("returnCode"));
            }
        }
    }
}
