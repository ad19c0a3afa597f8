/*
 * Exercises the two query paths other apps use to ask whether a package is protected, after
 * waiting for the list that app start seeds in the background. The Messenger test binds the
 * service directly and sends requests with what 1 carrying "pkg_name". It collects replies on
 * main-looper handlers. The provider test calls through the content resolver, and its answers
 * depend on whether the caller holds the query permission. Both tests rely on "com.tencent.mm"
 * being seeded as protected and "com.example.game" not.
 */
package com.oplus.securepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.checklist.AppListStorage;

/** Other apps ask whether a package is protected: over the Messenger service and the provider's call. */
@RunWith(RobolectricTestRunner.class)
public class ProtectedAppQueriesTest {
    private static final Uri PROVIDER = Uri.parse("content://com.oplus.securepay.ProtectedAppProvider");
    private static final String PERMISSION = "com.oplus.securepay.permission.QUERY_PROTECTED_APP";

    @Test
    public void messengerServiceAnswersProtectedAndUnprotectedPackages() throws Exception {
        Application app = awaitSeededApp();
        Intent intent = new Intent().setComponent(new ComponentName(app, QueryProtectedAppService.class));
        QueryProtectedAppService service = Robolectric.buildService(QueryProtectedAppService.class, intent).create().get();
        Messenger messenger = new Messenger(service.onBind(intent));
        List<Message> replies = new ArrayList<>();
        List<Message> otherClientsReplies = new ArrayList<>();
        // Two clients ask at once, and each gets the answer to its own question.
        for (List<Message> client : List.of(replies, otherClientsReplies)) {
            // Each request carries its own replyTo, so each answer must go to the Messenger that
            // asked, not to the last one seen.
            Message request = Message.obtain(null, 1);
            request.getData().putString("pkg_name", client == replies ? "com.tencent.mm" : "com.example.game");
            // Message.obtain(reply) keeps a copy, because the looper recycles the dispatched
            // message once the handler returns.
            request.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> client.add(Message.obtain(reply))));
            messenger.send(request);
        }
        // Replies arrive on the main looper, so it is drained until both lists hold a message, for
        // at most 100 rounds of 20 ms.
        for (int i = 0; i < 100 && replies.size() + otherClientsReplies.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, replies.size());
        // The reply code is 100, and the reply echoes "pkg_name" so a client can match it to its
        // question.
        assertEquals(100, replies.get(0).what);
        assertEquals("com.tencent.mm", replies.get(0).getData().getString("pkg_name"));
        assertTrue(replies.get(0).getData().getBoolean("protect"));
        assertEquals(1, otherClientsReplies.size());
        assertEquals("com.example.game", otherClientsReplies.get(0).getData().getString("pkg_name"));
        assertFalse(otherClientsReplies.get(0).getData().getBoolean("protect"));
    }

    @Test
    public void providerAnswersOnlyCallersHoldingThePermission() throws Exception {
        Application app = awaitSeededApp();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);

        // Without the permission the call still returns a Bundle, but an empty one, so it reveals
        // nothing about the package.
        assertTrue(app.getContentResolver().call(PROVIDER, "queryProtectedApp", "com.tencent.mm", null).isEmpty());

        shadowOf(app).grantPermissions(PERMISSION);
        assertTrue(app.getContentResolver().call(PROVIDER, "queryProtectedApp", "com.tencent.mm", null).getBoolean("isProtected"));
        Bundle other = app.getContentResolver().call(PROVIDER, "queryProtectedApp", "com.example.game", null);
        // An unprotected package gets an explicit false under "isProtected" rather than a missing
        // key, which separates it from the empty refusal above.
        assertTrue(other.containsKey("isProtected"));
        assertFalse(other.getBoolean("isProtected"));
        // The list method takes no argument and returns the protected packages under "appList";
        // only the one seeded package is expected.
        assertEquals(List.of("com.tencent.mm"),
                app.getContentResolver().call(PROVIDER, "queryProtectedAppList", null, null).getStringArrayList("appList"));
    }

    /** The app start seeds the protected list on a background thread. */
    private static Application awaitSeededApp() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Polls the stored list for up to 100 rounds of 50 ms. If seeding never finishes, the
        // caller's assertions fail on their own.
        for (int i = 0; i < 100 && AppListStorage.getProtectedAppList(app, 0).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return app;
    }
}
