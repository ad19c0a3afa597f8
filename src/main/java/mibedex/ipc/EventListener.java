/*
 * A Binder callback that delivers events as an int code plus a string. The stub handles only
 * transaction code 1, reading the int and then the string, and passes other codes to Binder.
 */
package mibedex.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EventListener extends IInterface {

    void onEvent(int p0, String p1);

    abstract class EventListenerStub extends Binder implements EventListener {

        public EventListenerStub() {
            this.attachInterface(this, "com.oplus.privacysandbox.IEventListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            // Codes 1 through 16777215 must carry this descriptor's interface token.
            if (n >= 1 && n <= 16777215) {
                parcel.enforceInterface("com.oplus.privacysandbox.IEventListener");
            }
            if (n != 1598968902) {
                if (n != 1) {
                    return super.onTransact(n, parcel, parcel2, n2);
                }
                this.onEvent(parcel.readInt(), parcel.readString());
                parcel2.writeNoException();
            } else {
                // A descriptor query (code 1598968902) is answered with the descriptor string and
                // is not dispatched.
                parcel2.writeString("com.oplus.privacysandbox.IEventListener");
            }
            return true;
        }
    }
}
