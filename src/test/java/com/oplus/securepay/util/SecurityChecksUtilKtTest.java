/*
 * Passes processSecurityResultsInfo the JSON text of one security-check run in which every check
 * passes except partition. It then reads back the two strings the method stores in
 * SharedPreferences: per-check pass and fail counters, and a tally of failure reasons.
 */
package com.oplus.securepay.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The daily statistics count each check of the JSON that SecurityChecks.getSecurityResults builds. */
@RunWith(RobolectricTestRunner.class)
public class SecurityChecksUtilKtTest {

    @Test
    public void countsPassedAndFailedChecksWithTheirReasons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built as getSecurityResults builds it: failure lists are put as Java lists.
        JSONObject results = new JSONObject().put("result", false)
                .put("property", new JSONObject().put("result", true))
                .put("abnormal sec patch", new JSONObject().put("result", true))
                .put("partition", new JSONObject().put("result", false))
                .put("partition failed", List.of("2:/system rw", "3:/vendor rw"))
                .put("emulator", new JSONObject().put("result", true))
                .put("debuggable", new JSONObject().put("result", true))
                .put("proxy", new JSONObject().put("result", true))
                .put("sepolicy", new JSONObject().put("result", true));
        // Today was reported already, so the counters stay stored.
        SharedPreferencesUtil.putLong(app, "Last_day", System.currentTimeMillis());

        // Robolectric gives each test fresh preferences, so after this single call every counter
        // checked below is either 0 or 1.
        SecurityChecksUtilKt.processSecurityResultsInfo(app, results.toString());

        String counts = SharedPreferencesUtil.getString(app, "security_result_number");
        // The stored text has no space after the comma for property but has one for partition and
        // sepolicy, so each substring must keep that exact spacing.
        assertTrue(counts, counts.contains("property_success:1,property_fail:0"));
        assertTrue(counts, counts.contains("partition_success:0, partition_fail:1"));
        assertTrue(counts, counts.contains("sepolicy_success:1, sepolicy_fail:0"));
        String reasons = SharedPreferencesUtil.getString(app, "security_reason_failure");
        // The input key "partition failed" is stored as partition_failed, mapping each listed
        // entry to its failure count; the trailing comma shows that a second entry follows.
        assertTrue(reasons, reasons.contains("partition_failed:{\"2:/system rw\":1,"));
    }
}
