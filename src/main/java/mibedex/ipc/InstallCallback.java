/*
 * A Binder callback for install outcomes: either an installed PAInfo, or a result code with a
 * message. The stub maps transaction 1 to onInstalled and 2 to onResult, each replying with a
 * no-exception header. Other codes fall back to Binder, and code 1598968902 returns the
 * descriptor.
 */
package mibedex.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.privacysandbox.PAInfo;

public interface InstallCallback extends IInterface {

    void onInstalled(PAInfo p0);

    void onResult(int p0, String p1);

    abstract class InstallCallbackParcelHelper {

        /**
         * A zero flag yields null, so onInstalled may receive a null PAInfo.
         */
        private static Object readParcelable(final Parcel parcel, final Parcelable.Creator creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }
    }

    abstract class InstallCallbackStub extends Binder implements InstallCallback {

        public InstallCallbackStub() {
            this.attachInterface(this, "com.oplus.privacysandbox.IInstallCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            // Codes 1 through 16777215 must carry this descriptor's interface token.
            if (n >= 1 && n <= 16777215) {
                parcel.enforceInterface("com.oplus.privacysandbox.IInstallCallback");
            }
            if (n != 1598968902) {
                if (n != 1) {
                    if (n != 2) {
                        return super.onTransact(n, parcel, parcel2, n2);
                    }
                    // The int is read before the string, matching the sender's write order.
                    this.onResult(parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                } else {
                    // The PAInfo is preceded by its presence flag.
                    this.onInstalled((PAInfo) InstallCallbackParcelHelper.readParcelable(parcel, PAInfo.CREATOR));
                    parcel2.writeNoException();
                }
            } else {
                parcel2.writeString("com.oplus.privacysandbox.IInstallCallback");
            }
            return true;
        }
    }
}
