package com.oplus.securepay.widget;

/**
 * App安全检测详情页风险展示的Preference。
 * <p>
 * 相关业务逻辑代码参考{@link RiskPreference}
 */
public class AppDetailRiskPreference extends RiskPreference {


}
