// Stand-in for the phone maker's framework class android.app.OplusActivityManager (top apps and activity).
package android.app;

import android.content.ComponentName;
import android.os.RemoteException;

import com.oplus.app.OplusAppInfo;

import java.util.ArrayList;
import java.util.List;

public class OplusActivityManager {
    /** What the system reports as being in front; empty / null until a test sets them. */
    public static final List<OplusAppInfo> topAppInfos = new ArrayList<>();
    public static ComponentName topActivity;

    public List<OplusAppInfo> getAllTopAppInfos() throws RemoteException {
        // A copy of the test-filled list; the framework queries the system.
        return new ArrayList<>(topAppInfos);
    }

    public ComponentName getTopActivityComponentName() throws RemoteException {
        return topActivity;
    }
}
