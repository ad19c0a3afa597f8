/*
 * Callback pair for when a package's risk is fixed or ignored.
 */
package app.securepay.main;

public interface RiskEventListener {
    void onRiskFixed(String packageName);

    void onRiskIgnored(String packageName);
}
