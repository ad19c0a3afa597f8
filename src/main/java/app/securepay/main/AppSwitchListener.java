package app.securepay.main;

import com.oplus.app.OplusAppExitInfo;

/**
 * AppSwitchManager passes only onAppSwitch on to its listeners. The third argument carries the
 * resuming activity's window mode.
 */
public interface AppSwitchListener {
    /**
     * Activity切换监听
     *
     * @param exitName      退出的应用名
     * @param resumingName  接替的应用包名
     * @param resumingState 接替的Activity的窗口模式
     */
    void onAppSwitch(String exitName, String resumingName, int resumingState);

    /**
     * 有退出事件触发
     */
    void onActivityExit(OplusAppExitInfo info);
}
