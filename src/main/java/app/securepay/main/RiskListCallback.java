/*
 * Receives the risk list, of untyped elements, whenever it changes.
 */
package app.securepay.main;

import java.util.List;

public interface RiskListCallback {
    void onRisksChanged(List<?> list);
}
