// Stand-in for the phone maker's framework class com.oplus.app.OplusAppExitInfo: an app or activity left the front.
package com.oplus.app;

public class OplusAppExitInfo {
    public String targetName;
    public boolean hasResumingActivity;
    public String resumingPackageName;
    public int resumingWindowMode;
}
