// Stand-in for the phone maker's framework wrapper com.oplus.wrapper.os.UserHandle.
package com.oplus.wrapper.os;

import android.os.Process;

public class UserHandle {
    private static final int PER_USER_RANGE = 100000;

    public static int myUserId() {
        return getUserId(Process.myUid());
    }

    public static int getUserId(int uid) {
        return uid / PER_USER_RANGE;
    }
}
