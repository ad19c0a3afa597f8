/*
 * The client side of a Binder service that queries, verifies and installs packages, binds to named
 * callees, and registers event listeners. asInterface returns the local implementation when the
 * binder lives in this process. Otherwise it wraps the binder in a proxy that marshals each call
 * into a Parcel, sends it with a fixed transaction code, and unmarshals the reply. Callback
 * objects are written as strong binders, so the service calls them back through their stubs. Every
 * proxy method obtains a request and a reply parcel and recycles both in finally.
 */
package mibedex.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.privacysandbox.PAInfo;
import com.oplus.privacysandbox.PAInfoFilter;

import java.util.List;

public interface Sandbox extends IInterface {

    List queryPackages(PAInfoFilter p0) throws RemoteException;

    boolean installPackage(ParcelFileDescriptor p0, InstallCallback p1) throws RemoteException;

    boolean bindCallee(String p0, String p1, String p2, ConnectCallback p3) throws RemoteException;

    void registerEventListener(EventListener p0) throws RemoteException;

    boolean verify(ParcelFileDescriptor p0) throws RemoteException;

    abstract class SandboxParcelHelper {

        /**
         * Writes 1 and then the object, or 0 for null; the receiver reads this flag first to
         * decide whether an object follows.
         */
        private static void writeParcelable(final Parcel parcel, final Parcelable parcelable, final int n) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, n);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    abstract class SandboxStub extends Binder implements Sandbox {

        /**
         * A null binder gives null. A binder from this process whose local interface is a Sandbox
         * is returned as is, so calls skip marshalling.
         */
        public static Sandbox asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.oplus.privacysandbox.ISandbox");
            if (queryLocalInterface != null && queryLocalInterface instanceof Sandbox) {
                return (Sandbox) queryLocalInterface;
            }
            // Any other binder, local or remote, is wrapped so that calls go through transact.
            return new SandboxProxy(binder);
        }

        private static class SandboxProxy implements Sandbox {

            private IBinder binder;

            SandboxProxy(final IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public boolean bindCallee(final String s, final String s2, final String s3, final ConnectCallback connectCallback) throws RemoteException {
                // One parcel holds the request and the other the reply; finally recycles both even
                // when transact or readException throws.
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must come first so the service's interface check accepts the call.
                    obtain.writeInterfaceToken("com.oplus.privacysandbox.ISandbox");
                    // The three strings are written in parameter order, and the service must read
                    // them in the same order.
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    obtain.writeString(s3);
                    obtain.writeStrongInterface(connectCallback);
                    // Code 5 with flags 0 is a synchronous call that waits for the reply.
                    this.binder.transact(5, obtain, obtain2, 0);
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    obtain2.readException();
                    // The boolean arrives as an int: any nonzero value means true.
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public boolean installPackage(final ParcelFileDescriptor parcelFileDescriptor, final InstallCallback installCallback) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.privacysandbox.ISandbox");
                    // The descriptor is written behind a presence flag, so null is sent as a
                    // single 0.
                    SandboxParcelHelper.writeParcelable(obtain, parcelFileDescriptor, 0);
                    obtain.writeStrongInterface(installCallback);
                    // Code 3 selects install.
                    this.binder.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public List queryPackages(final PAInfoFilter paInfoFilter) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.privacysandbox.ISandbox");
                    SandboxParcelHelper.writeParcelable(obtain, paInfoFilter, 0);
                    // Code 1 selects query.
                    this.binder.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                    // The reply is a typed list of PAInfo; createTypedArrayList gives null if the
                    // service wrote a null list.
                    return obtain2.createTypedArrayList(PAInfo.CREATOR);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void registerEventListener(final EventListener eventListener) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.privacysandbox.ISandbox");
                    obtain.writeStrongInterface(eventListener);
                    // Code 7 has no result, but readException still surfaces remote failures.
                    this.binder.transact(7, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public boolean verify(final ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.oplus.privacysandbox.ISandbox");
                    SandboxParcelHelper.writeParcelable(obtain, parcelFileDescriptor, 0);
                    // Code 2 selects verify; the result int follows, where nonzero means verified.
                    this.binder.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
