package com.coloros.securepay.widget;

/**
 * @Description: 应用详情显示风险项的View
 */
public class AppDetailRiskPreference extends RiskPreference {
}
