/*
 * Supplies an untyped risk list and registers or unregisters RiskEventListener callbacks.
 */
package app.securepay.main;

import java.util.List;

public interface RiskSource {
    List<?> getRisks();

    void addListener(RiskEventListener listener);

    void removeListener(RiskEventListener listener);
}
