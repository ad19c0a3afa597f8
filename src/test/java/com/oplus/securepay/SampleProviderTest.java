/*
 * Fills the static event lists of the registered providers, calls method_start_sample with a
 * 48-hour duration, and flattens the JSON report into "dataId=result;" pairs so the whole outcome
 * is one string comparison. Rows from the first source hold type, time, value and component; rows
 * from the second hold a JSON payload built by guardEvent. Finally the calling uid is switched to
 * check that an unlisted caller gets a SecurityException.
 */
package com.oplus.securepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import com.oplus.deepthinker.SampleListenerProvider;
import com.oplus.phonemanager.AppRiskPackageProvider;
import com.oplus.securityguard.SecurityEventProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.Arrays;

/** Sample report: SampleProvider answers method_start_sample from the other apps' risk events. */
@RunWith(RobolectricTestRunner.class)
public class SampleProviderTest {
    private static final Uri SAMPLE = Uri.parse("content://com.oplus.securepay.SampleProvider");
    /**
     * Event times are offsets from now in these units, which places each event inside or outside
     * the 48-hour window.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void callReportsEventsNewerThanTheDurationToVerifiedCallersOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInProviders.register(app);
        StandInProviders.install(app, "com.example.reader", null, null);
        StandInProviders.install(app, "com.example.share", null, null);
        long now = System.currentTimeMillis();
        // The value "1" for 1001 is reported as "true". Of the two 1002 rows, only the one naming
        // installed com.example.reader appears in the expected result.
        SampleListenerProvider.events.addAll(Arrays.asList(
                new Object[]{1001, now - HOUR, "1", null},
                new Object[]{1002, now, "true", "com.example.reader/.ReaderService"},
                new Object[]{1002, now, "true", "com.example.gone/.GoneService"},
                new Object[]{1003, now, "true", "com.example.share"}));
        // The 60-hour-old 2001 event is older than the duration and is left out, so 2001 reports
        // the detail of the 2-hour event. 4001's package is in riskApps and is reported, while
        // 4002's is not and reports an empty result.
        SecurityEventProvider.events.addAll(Arrays.asList(
                guardEvent(2001, now - 2 * HOUR, "", "", "t"),
                guardEvent(2001, now - 60 * HOUR, "", "", "t"),
                guardEvent(2002, now - 3 * HOUR, "", "0", "t"),
                guardEvent(4001, now - HOUR, "com.example.leaky", "2", "t"),
                guardEvent(4002, now - HOUR, "com.example.unlisted", "1", "t")));
        AppRiskPackageProvider.riskApps.add("com.example.leaky");

        Bundle extras = new Bundle();
        extras.putInt("duration", 48);
        Bundle result = app.getContentResolver().call(SAMPLE, "method_start_sample", "com.example.pay", extras);

        JSONObject report = new JSONObject(result.getString("sampleResult"));
        JSONArray samples = report.getJSONArray("sampleResult");
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < samples.length(); i++) {
            JSONObject sample = samples.getJSONObject(i);
            got.append(sample.getInt("dataId")).append('=').append(sample.getString("result")).append(';');
        }
        // Each dataId appears once, in ascending order, so the duplicate 1002 and 2001 rows
        // collapse to a single entry each.
        assertEquals("1001=true;1002=com.example.reader/.ReaderService;1003=com.example.share;2001=" + (now - 2 * HOUR)
                + ";2002=" + (now - 3 * HOUR) + ";4001=com.example.leaky;4002=;", got.toString());

        // A caller that is not in the raw list of granted callers is refused.
        ShadowBinder.setCallingUid(10999);
        // Uid 10999 now maps to a package absent from the granted callers, so the same call with
        // the same extras must throw.
        shadowOf(app.getPackageManager()).setPackagesForUid(10999, "com.example.stranger");
        assertThrows(SecurityException.class,
                () -> app.getContentResolver().call(SAMPLE, "method_start_sample", "com.example.stranger", extras));
    }

    private static Object[] guardEvent(int type, long time, String identify, String extend, String appendix)
            throws Exception {
        JSONObject data = new JSONObject().put("identify", identify).put("extend", extend)
                .put("detail", String.valueOf(time)).put("appendix", appendix);
        // A row holds the type, a 0, the payload and the time. "detail" carries the time as a
        // string, which is what 2001 and 2002 report back.
        return new Object[]{type, 0, data.toString(), time};
    }
}
