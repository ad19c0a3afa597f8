// Stand-in for the phone maker's framework class com.oplus.app.OplusAppEnterInfo: an app or activity came to the front.
package com.oplus.app;

public class OplusAppEnterInfo {
    public String targetName;
}
