/*
 * A process-wide registry of IBinder objects keyed by uri, with each uri also listed under a group
 * name. registerRemoteTransfer takes a uri only if it is free and links the binder to death, so a
 * dead registered binder leaves the binder map. getBinder looks a binder up, and dumpGroups
 * returns the group map as text.
 */
package remote.dispatch;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.LogUtil;

/**
 * 客户端远程调用中转分发
 */
public class RemoteTransferDispatcher {

    private static volatile RemoteTransferDispatcher instance;

    public static RemoteTransferDispatcher getInstance() {
        // Double-checked locking on the volatile field creates the instance once.
        if(instance == null) {
            synchronized(RemoteTransferDispatcher.class) {
                if(instance == null) {
                    instance = new RemoteTransferDispatcher();
                }
            }
        }
        return instance;
    }

    private Map<String, IBinder> binders;
    private Map<String, List<String>> groups;

    private RemoteTransferDispatcher() {
        binders = new ConcurrentHashMap<>();
        groups = new ConcurrentHashMap<>();
    }

    private void removeBinder(String uri) {
        IBinder remoteTransfer = binders.remove(uri);
    }

    private void addToGroup(String uri, String group) {
        // Creates a group's list on first use. A uri registered again after its binder died is
        // appended a second time.
        List<String> uris = groups.get(group);
        if(uris == null) {
            uris = new ArrayList<>();
            groups.put(group, uris);
        }
        uris.add(uri);
    }

    public IBinder getBinder(String uri) {
        return binders.get(uri);
    }

    public boolean registerRemoteTransfer(String uri, IBinder remoteTransfer, String group) {
        boolean registerSuccess = true;
        try {
            remoteTransfer.linkToDeath(() -> {
                // A binder rejected because its uri was taken is still linked, so this identity
                // check stops its death from removing the binder that is registered.
                if(binders.get(uri) == remoteTransfer) {
                    removeBinder(uri);
                }
            }, 0);
        } catch (RemoteException e) {
            LogUtil.error("Dispatcher", e.toString());
        } finally {
            // linkToDeath 失败时也照常登记
            if(!binders.containsKey(uri)) {
                binders.put(uri, remoteTransfer);
                addToGroup(uri, group);
            } else {
                registerSuccess = false;
            }
        }
        LogUtil.debug("Dispatcher", "registerRemoteTransfer: registerSuccess:" + registerSuccess);
        return registerSuccess;
    }

    public String dumpGroups() {
        return groups.toString();
    }
}
