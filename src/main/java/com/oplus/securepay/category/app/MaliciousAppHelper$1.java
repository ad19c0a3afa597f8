/*
 * Captures the generic type List<OplusScanResultRisk> so Gson can deserialize a JSON array into
 * that list.
 */
package com.oplus.securepay.category.app;

import com.google.gson.reflect.TypeToken;
import com.oplus.securepay.bean.OplusScanResultRisk;

import java.util.List;

class MaliciousAppHelper$1 extends TypeToken<List<OplusScanResultRisk>> {
    MaliciousAppHelper$1() {
    }
}
