/*
 * A Binder callback interface through which a remote side reports on a callee: connected, failed
 * with a code and message, or a binder handed back. The stub's onTransact unmarshals each incoming
 * transaction and dispatches it to one of the three methods, which a subclass implements.
 * CalleeInfo arguments arrive behind an int presence flag, which the helper reads.
 */
package mibedex.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.privacysandbox.CalleeInfo;

public interface ConnectCallback extends IInterface {

    void onConnected(CalleeInfo p0);

    void onFailed(CalleeInfo p0, int p1, String p2);

    void onBinderReceived(CalleeInfo p0, IBinder p1);

    abstract class ConnectCallbackParcelHelper {

        /**
         * A nonzero flag means a parcelable follows; zero yields null, so callbacks can receive a
         * null CalleeInfo.
         */
        private static Object readParcelable(final Parcel parcel, final Parcelable.Creator creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }
    }

    abstract class ConnectCallbackStub extends Binder implements ConnectCallback {

        public ConnectCallbackStub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it without marshalling.
            this.attachInterface(this, "com.oplus.privacysandbox.IConnectCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            // For codes 1 through 16777215, the parcel must begin with this descriptor's interface
            // token; otherwise enforceInterface throws SecurityException.
            if (n >= 1 && n <= 16777215) {
                parcel.enforceInterface("com.oplus.privacysandbox.IConnectCallback");
            }
            // Code 1598968902 is answered by writing the descriptor back, with no dispatch.
            if (n != 1598968902) {
                switch (n) {
                    default: {
                        // Unknown codes fall back to Binder's default handling, which decides the
                        // return value.
                        return super.onTransact(n, parcel, parcel2, n2);
                    }
                    // Code mapping is 3 → onConnected, 2 → onFailed, 1 → onBinderReceived. Fields
                    // are read in the order the sender wrote them: CalleeInfo first, then the int
                    // and string, or the binder.
                    case 3: {
                        this.onConnected((CalleeInfo) ConnectCallbackParcelHelper.readParcelable(parcel, CalleeInfo.CREATOR));
                        parcel2.writeNoException();
                        break;
                    }
                    case 2: {
                        this.onFailed((CalleeInfo) ConnectCallbackParcelHelper.readParcelable(parcel, CalleeInfo.CREATOR), parcel.readInt(), parcel.readString());
                        parcel2.writeNoException();
                        break;
                    }
                    case 1: {
                        this.onBinderReceived((CalleeInfo) ConnectCallbackParcelHelper.readParcelable(parcel, CalleeInfo.CREATOR), parcel.readStrongBinder());
                        parcel2.writeNoException();
                        break;
                    }
                }
            } else {
                parcel2.writeString("com.oplus.privacysandbox.IConnectCallback");
            }
            return true;
        }
    }
}
