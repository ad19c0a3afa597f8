/*
 * Writes the sample filter file naming one allowed caller with its fingerprint and access rule,
 * then calls method_start_and_transfer three times. The calls come before the sandbox provider
 * exists, from an unlisted caller, and from the listed caller. Only the last should install the
 * sandboxed app, write permission.json and send the report to the callee.
 */
package com.oplus.securepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.oplus.privacysandbox.SandboxProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Transfer of samples: SampleProvider's method_start_and_transfer sends the PSS report to the sandboxed app. */
@RunWith(RobolectricTestRunner.class)
public class SampleTransferTest {
    private static final Uri SAMPLE = Uri.parse("content://com.oplus.securepay.SampleProvider");

    @Test
    public void allowedCallerGetsSamplesSentToTheSandboxedAppOnceTheSandboxIsThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first element grants com.example.sampler access_rule 1. The second carries permVer
        // 2, which reappears as "version" in permission.json.
        Files.writeString(app.getFileStreamPath("local_sample_app_filter.xml").toPath(),
                "<samples><sample pkg=\"com.example.sampler\" finger=\"5A1B\" access_rule=\"1\"/>"
                        + "<sample permVer=\"2\"/></samples>");
        // No sandbox yet: nothing starts.
        app.getContentResolver().call(SAMPLE, "method_start_and_transfer", "com.example.sampler", null);
        // The sandbox authority is registered only after the first call, so that call covers the
        // missing-sandbox case.
        StandInProviders.install(app, "com.oplus.privacysandbox", SandboxProvider.class, "com.oplus.privacysandbox.provider");
        // A caller the sample list lacks starts nothing either.
        app.getContentResolver().call(SAMPLE, "method_start_and_transfer", "com.example.other", null);
        // Both earlier calls must leave the install list empty; any entry here means one of them
        // started a transfer.
        assertTrue(SandboxProvider.installed.isEmpty());

        app.getContentResolver().call(SAMPLE, "method_start_and_transfer", "com.example.sampler", null);

        // The sandboxed app was installed from the asset, then given the permission rules with the sample fingerprints.
        assertEquals(1, SandboxProvider.installed.size());
        assertNotNull(SandboxProvider.packageFiles.get(0));
        assertEquals(1, SandboxProvider.permissionFiles.size());
        JSONObject rules = new JSONObject(Files.readString(new File(app.getDataDir(), "permission.json").toPath()));
        assertEquals(2, rules.getInt("version"));
        // The fingerprint from the filter file becomes the only entry in the first ability's
        // "certs".
        assertEquals("[\"5A1B\"]", rules.getJSONArray("abilities").getJSONObject(0).getJSONArray("certs").toString());
        // On the sandbox's ready event the callee got the PSS report with the access rules.
        assertEquals(1, SandboxProvider.calleeData.size());
        JSONObject sent = new JSONObject(SandboxProvider.calleeData.get(0));
        assertTrue(sent.getJSONArray("sampleResult").length() > 0);
        // The access rule arrives as the number 1, not as the string from the XML attribute.
        assertEquals("[{\"pkg\":\"com.example.sampler\",\"access_rule\":1}]", sent.getJSONArray("sampleAccessRule").toString());
    }
}
