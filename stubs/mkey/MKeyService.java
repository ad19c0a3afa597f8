// Stand-in for the binder interface (AIDL) of the bank key service app cn.rockycore.mkey.
package mkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public interface MKeyService extends IInterface {

    boolean openKey(String packageName) throws RemoteException;

    boolean closeKey(String packageName) throws RemoteException;

    /**
     * Service side. The stand-in answers in process and keeps each key's state: a test binds it
     * as the service of "cn.rockycore.mkey" and reads isKeyOpen afterwards.
     */
    class Stub extends Binder implements MKeyService {
        private static final String DESCRIPTOR = "mkey.MKeyService";
        private final Map<String, Boolean> keys = new HashMap<>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, where an AIDL-generated asInterface would
         * wrap it in a proxy.
         */
        public static MKeyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof MKeyService ? (MKeyService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized boolean openKey(String packageName) {
            keys.put(packageName, true);
            return true;
        }

        @Override
        public synchronized boolean closeKey(String packageName) {
            keys.put(packageName, false);
            return true;
        }

        public synchronized boolean isKeyOpen(String packageName) {
            return Boolean.TRUE.equals(keys.get(packageName));
        }
    }
}
