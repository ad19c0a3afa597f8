// Stand-in for the phone maker's framework class com.oplus.app.OplusAppInfo: one app on top of a task stack.
package com.oplus.app;

import android.content.pm.ApplicationInfo;

public class OplusAppInfo {
    public ApplicationInfo appInfo;
}
