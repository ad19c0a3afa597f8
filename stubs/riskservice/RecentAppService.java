// Stand-in for the AIDL interface of the recent-app service of the security-permission app (action oplus.intent.action.RISK_MANAGER_SERVICE in com.oplus.securitypermission).
package riskservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface RecentAppService extends IInterface {

    List getRecentAppList() throws RemoteException;

    /**
     * A service answers with a subclass; asInterface finds it through the binder's local
     * interface, as an AIDL stub does in the same process.
     */
    abstract class RecentAppServiceStub extends Binder implements RecentAppService {
        private static final String DESCRIPTOR = "riskservice.RecentAppService";

        public RecentAppServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of another process gives null here, unlike an AIDL-generated asInterface, which
         * wraps it in a proxy.
         */
        public static RecentAppService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RecentAppService ? (RecentAppService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
