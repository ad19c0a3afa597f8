/*
 * Binder interface with one call, checkData, which sends a package name and returns a boolean.
 * Stub.asInterface returns null for a null binder, the local object when the binder belongs to
 * this process, and otherwise wraps it in Proxy, which marshals the call. The same descriptor
 * string serves for the local lookup and as the interface token.
 */
package app.securepay.main;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SampleData extends IInterface {
    abstract class Stub extends Binder implements SampleData {
        public static SampleData asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface("com.oplus.securepay.ISampleData");
            if (iface != null && (iface instanceof SampleData)) {
                return (SampleData) iface;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements SampleData {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean checkData(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.securepay.ISampleData");
                    data.writeString(packageName);
                    // readException rethrows any exception the remote side reported before the int
                    // is read; any nonzero int means true.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    boolean checkData(String packageName) throws RemoteException;
}
