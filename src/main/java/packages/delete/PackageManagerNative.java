package packages.delete;

import android.os.BaseBundle;
import android.os.Binder;
import android.util.Log;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.d_2;

import compat.ApiLevel;

public abstract class PackageManagerNative {

    private static final String TAG = "PackageManagerNative";
    public static int matchAnyUser;

    static {
        // Runs once on class load as a blocking d() call, so the first use of this class waits on
        // it. On failure the value is -1.
        matchAnyUser = queryMatchAnyUser();
    }

    public static void handleResponse(PackageDeleteListener listener, Response response) {
        notifyListener(listener, response);
    }

    public static void deletePackage(String pkg, PackageDeleteListener listener, int flags) {
        // This is checked before any request is built.
        ApiLevel.require(22);

        Request request = new Request.b_2()
                .c("android.content.pm.PackageManager")
                .b("deletePackage")
                .e("packageName", pkg)
                .d("flags", flags)
                .d("uid", Binder.getCallingUid())
                .d("pid", Binder.getCallingPid())
                .a();

        Call.Callback callback = new PackageDeleteCallback(listener);
        // Asynchronous. The result arrives later through the callback.
        d_2.o(request).c(callback);
    }

    private static int queryMatchAnyUser() {
        Request request = new Request.b_2()
                .c("android.content.pm.PackageManager")
                .b("MATCH_ANY_USER")
                .a();
        Response response = d_2.o(request).d();
        if (response.u()) {
            // The value is read from the bundle key "result".
            return response.s().getInt("result");
        } else {
            Log.w(TAG, "getMatchAnyUser: response failed");
            return -1;
        }
    }

    private static void notifyListener(PackageDeleteListener listener, Response response) {
        if (!response.u()) {
            Log.e(TAG, "onReceive: " + response.t());
        } else {
            BaseBundle bundle = response.s();
            // A null listener is allowed. The response is then dropped.
            if (listener != null) {
                listener.packageDeleted(bundle.getString("packageName"), bundle.getInt("returnCode"));
            }
        }
    }
}
