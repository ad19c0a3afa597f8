/*
 * Adapts a PackageDeleteListener to an Epona call callback, forwarding each response to
 * PackageManagerNative for unpacking.
 */
package packages.delete;

import com.oplus.epona.Call;
import com.oplus.epona.Response;

public final class PackageDeleteCallback implements Call.Callback {
    private PackageDeleteListener mListener;

    public PackageDeleteCallback(PackageDeleteListener listener) {
        mListener = listener;
    }

    @Override
    public final void onReceive(Response response) {
        PackageManagerNative.handleResponse(mListener, response);
    }
}
