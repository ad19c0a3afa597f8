/*
 * Binder client written in the style of generated AIDL. Stub.asInterface returns a local object
 * when one exists, or else wraps the remote binder in a Proxy. Proxy.queryCtaState marshals one
 * string request and reads back one string. The parcels follow the AIDL layout: interface token,
 * then the argument, and in the reply an exception header before the result.
 */
package wallet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the wallet app's TSM service, bound by SecurePayMainFragment. The descriptor
 * follows the AIDL rule (the interface's full name); transaction 1 carries queryCtaState, the only
 * call this app makes. The wallet app owns the real interface, so both must match it.
 */
public interface SecurityService extends IInterface {
    String DESCRIPTOR = "wallet.SecurityService";

    abstract class Stub extends Binder implements SecurityService {
        /**
         * A null binder gives null. An object in the same process is returned directly; otherwise
         * calls go through a proxy.
         */
        public static SecurityService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object only when a Binder in this process has attached
            // itself under DESCRIPTOR.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof SecurityService) {
                return (SecurityService) iface;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements SecurityService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String queryCtaState(String request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The remote side checks this token, so a DESCRIPTOR different from the
                    // service's makes it reject the call.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(request);
                    // Flag 0 makes a synchronous call: this thread blocks until the service
                    // replies.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply, before the string
                    // is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Returns the wallet's CTA state as JSON for the given auth request (see
     * ServiceHelper.buildAuthRequest and isCtaNotPassed).
     */
    String queryCtaState(String request) throws RemoteException;
}
