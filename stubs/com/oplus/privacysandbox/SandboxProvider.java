// Stand-in for the privacy sandbox app (com.oplus.privacysandbox): its provider com.oplus.privacysandbox.provider hands out the ISandbox binder, which installs sandboxed apps, takes their permission rules, binds their callees and tells listeners when a sandboxed app is ready.
package com.oplus.privacysandbox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class SandboxProvider extends ContentProvider {
    /** The sandboxed apps installed so far. */
    public static List<PAInfo> installed = new ArrayList<>();
    /** The version code a sandboxed app reports once installed; set by a test or run. */
    public static int installVersion = 1;
    /** The package files installed and the permission rule files verified (descriptors the caller opened). */
    public static List<ParcelFileDescriptor> packageFiles = new ArrayList<>();
    public static List<ParcelFileDescriptor> permissionFiles = new ArrayList<>();
    /** What the callee (the sandboxed app's ISampleData) was sent. */
    public static List<String> calleeData = new ArrayList<>();

    /** The sandboxed app's ISampleData binder: keeps what checkData is sent. */
    public static Binder callee = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.oplus.securepay.ISampleData");
            calleeData.add(data.readString());
            reply.writeNoException();
            reply.writeInt(1);
            return true;
        }
    };

    /** The ISandbox binder: 1 queryPackages, 2 verify, 3 installPackage, 5 bindCallee, 7 registerEventListener. */
    public static Binder sandbox = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface("com.oplus.privacysandbox.ISandbox");
            switch (code) {
                case 1:
                    reply.writeNoException();
                    reply.writeTypedList(installed);
                    return true;
                case 2:
                    permissionFiles.add(readFile(data));
                    reply.writeNoException();
                    reply.writeInt(1);
                    return true;
                case 3:
                    packageFiles.add(readFile(data));
                    PAInfo info = new PAInfo();
                    info.b = "com.securepay.sample.secApp";
                    info.d = installVersion;
                    installed.add(info);
                    Parcel installedCall = Parcel.obtain();
                    installedCall.writeInterfaceToken("com.oplus.privacysandbox.IInstallCallback");
                    installedCall.writeInt(1);
                    info.writeToParcel(installedCall, 0);
                    send(data.readStrongBinder(), 1, installedCall);
                    reply.writeNoException();
                    reply.writeInt(1);
                    return true;
                case 5:
                    CalleeInfo calleeInfo = new CalleeInfo();
                    calleeInfo.packageName = data.readString();
                    data.readString();
                    data.readString();
                    Parcel binderCall = Parcel.obtain();
                    binderCall.writeInterfaceToken("com.oplus.privacysandbox.IConnectCallback");
                    binderCall.writeInt(1);
                    calleeInfo.writeToParcel(binderCall, 0);
                    binderCall.writeStrongBinder(callee);
                    send(data.readStrongBinder(), 1, binderCall);
                    reply.writeNoException();
                    reply.writeInt(1);
                    return true;
                case 7:
                    // The installed sandboxed app is ready at once: event 0x1001 with no extra.
                    Parcel event = Parcel.obtain();
                    event.writeInterfaceToken("com.oplus.privacysandbox.IEventListener");
                    event.writeInt(0x1001);
                    event.writeString(null);
                    IBinder listener = data.readStrongBinder();
                    reply.writeNoException();
                    send(listener, 1, event);
                    return true;
                default:
                    return false;
            }
        }
    };

    private static ParcelFileDescriptor readFile(Parcel data) {
        return data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
    }

    private static void send(IBinder binder, int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getSdk".equals(method)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putBinder("sdk", sandbox);
        return bundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
