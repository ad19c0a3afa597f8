/*
 * Base for app-switch detectors. activate and deactivate wrap the subclass start and stop with the
 * activeState flag, so repeated calls do nothing and a failed start leaves the detector inactive.
 */
package app.securepay.main;

import android.content.Context;

/**
 * Activity视图切换检测器
 */
public abstract class AppSwitchDetector {

    // Activity视图切换事件监听器
    protected AppSwitchListener listener;
    // 组件上下文
    protected Context context;

    /**
     * 0 means stopped and 1 means started. Only activate and deactivate change it.
     */
    protected int activeState = 0;

    public AppSwitchDetector(AppSwitchListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * 启动监听
     * @return 结果
     */
    protected abstract boolean start();
    /**
     * 结束监听
     */
    protected abstract void stop();

    public boolean activate() {
        if(activeState == 1)
            return true;

        boolean result = start();

        if(result)
            activeState = 1;
        return result;
    }

    public void deactivate() {
        if(activeState == 0)
            return;

        stop();
        activeState = 0;
    }
}
