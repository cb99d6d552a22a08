/*
 * Checks how the app keeps its push endpoint registered with a local signaling server, and which
 * wakes sent to that endpoint ring. A sync worker registers again only when the server reports an
 * instance id other than the stored one. The main screen registers the endpoint a push distributor
 * hands over. Of the wake messages posted to the endpoint, only a fresh, correctly signed one
 * becomes a pending request and an incoming call. setUp starts the server, points the app at it
 * and verifies NUMBER with this device's key before any test code runs. tearDown closes the server
 * and empties the static pending-request map.
 */
package dev.dradavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telecom.TelecomManager;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.client.SignalClient;
import app.dialer.AppIdentity;
import app.dialer.PendingRequests;
import app.dradavan.HostSettings;
import app.util.LiveStatus;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.unifiedpush.android.connector.UnifiedPush;

import stubs.keystore.FakeAndroidKeyStore;
import stubs.server.SignalingServer;

/** The push endpoint's registration and the periodic sync, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String NUMBER = "+15550106001";

    private SignalingServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        FakeAndroidKeyStore.install();
        ctx = RuntimeEnvironment.getApplication();
        // The test WorkManager must be initialised before any worker or activity asks for
        // WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx);
        server = new SignalingServer(0, 0, 0, 0, AppIdentity.fixedKeyBytes(), 0L);
        HostSettings.serverCert = server.getCertificatePem();
        HostSettings.serverPort = server.getHttpPort();
        // Written with commit, so the worker and activity read these values on their first access.
        prefs().edit().putString("server_host", "127.0.0.1").putString("my_number", NUMBER).commit();
        // what the wizard did before: the number verified with this device's key
        try (SignalClient client = new SignalClient(server.getBaseUrl(), null, AppIdentity.fixedKeyBytes(),
                AppIdentity.INSTANCE.getDeviceKey(ctx))) {
            SignalingSteps.verify(server, client, NUMBER, null, null);
        }
    }

    @After
    public void tearDown() {
        server.close();
        // The map is static and would otherwise carry wake entries into the next test.
        PendingRequests.entries.clear();
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE);
    }

    private void runSync() throws Exception {
        // Set first so that the assertFalse after a run proves this run cleared it.
        LiveStatus.failed = true;
        // startWork runs the worker directly and get blocks until its result is ready; any result
        // other than Success fails the test.
        ListenableWorker.Result result = TestListenableWorkerBuilder.from(ctx, RegistrationSyncWorker.class).build()
                .startWork().get();
        assertTrue(result instanceof ListenableWorker.Result.Success);
    }

    @Test
    public void syncRegistersAgainOnlyWhenTheServerInstanceChanged() throws Exception {
        String endpoint = "http://127.0.0.1:9/push/sync";
        // The stored instance id equals the server's own, so the first run registers nothing and
        // the server holds no endpoint for NUMBER.
        prefs().edit().putString("push_endpoint", endpoint)
                .putString("known_server_instance_id", server.getInstanceId()).commit();
        runSync();
        assertNull(server.pushEndpointOf(NUMBER));
        assertFalse(LiveStatus.failed);

        // a restarted server answers with another instance id than the one stored
        prefs().edit().putString("known_server_instance_id", "before-restart").commit();
        runSync();
        // With a mismatched id the second run registers the stored endpoint and stores the
        // server's current instance id.
        assertEquals(endpoint, server.pushEndpointOf(NUMBER));
        assertEquals(server.getInstanceId(), prefs().getString("known_server_instance_id", null));
        assertFalse(LiveStatus.failed);
    }

    /** The stand-in distributor's endpoint, once the app has registered it with the server. */
    private String registerWithDistributor() throws Exception {
        // Setup is marked complete, as after the wizard, before the activity is built.
        prefs().edit().putBoolean("setup_complete", true).commit();
        LiveStatus.failed = true;
        // what the main screen does once the wizard is done
        Robolectric.buildActivity(MainActivity.class).create();
        // Up to 300 polls of 100 ms, thirty seconds in all; the loop never idles the main looper,
        // so the flag has to be cleared from another thread.
        for (int i = 0; i < 300 && LiveStatus.failed; i++) {
            Thread.sleep(100);
        }
        assertFalse("the registration's status never came", LiveStatus.failed);
        // The endpoint the push distributor handed over and the app stored.
        return prefs().getString("push_endpoint", null);
    }

    /** POSTs a body to the endpoint as the server does, then lets the main thread take it. */
    private int post(String endpoint, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(endpoint).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // The body goes out as UTF-8 JSON, the way the server delivers a wake.
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer.
        int code = http.getResponseCode();
        http.disconnect();
        // Runs whatever the endpoint's handler posted to the main thread before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return code;
    }

    @Test
    public void endpointFromTheDistributorIsStoredAndRegistered() throws Exception {
        String endpoint = registerWithDistributor();
        assertTrue(endpoint, endpoint.startsWith("http://127.0.0.1:"));
        assertEquals(endpoint, server.pushEndpointOf(NUMBER));
    }

    @Test
    public void onlyFreshWellSignedWakesRing() throws Exception {
        // no number yet: the endpoint is only stored
        prefs().edit().remove("my_number").commit();
        // The test reads the endpoint right after register returns and expects it already stored.
        UnifiedPush.register(ctx, "default", null, null);
        String endpoint = prefs().getString("push_endpoint", null);
        long now = System.currentTimeMillis();
        // signed for another caller than the one it names
        String forged = server.wakeJson(11, "+15550106003", now).replace("+15550106003", "+15550106002");
        assertEquals(201, post(endpoint, forged));
        // Correctly signed but dated 10 × 60000 = 600000 ms before now, so it is too old.
        assertEquals(201, post(endpoint, server.wakeJson(12, "+15550106002", now - 10 * 60_000)));
        // Carries only a call id, with no caller or signature.
        assertEquals(201, post(endpoint, "{\"callId\": 13}"));
        // All three got 201, so the HTTP status does not tell an accepted wake from a refused one;
        // only the absent pending entry and incoming call show the refusal.
        assertTrue(PendingRequests.entries.isEmpty());
        assertTrue(shadowOf(ctx.getSystemService(TelecomManager.class)).getAllIncomingCalls().isEmpty());

        assertEquals(201, post(endpoint, server.wakeJson(14, "+15550106002", now)));
        // The accepted wake maps its call id 14 to the caller and adds exactly one incoming call.
        assertEquals("+15550106002", PendingRequests.entries.get(14));
        assertEquals(1, shadowOf(ctx.getSystemService(TelecomManager.class)).getAllIncomingCalls().size());
        // Replacing the last path segment, so that a path ending in /x ends in /unknown, names an
        // endpoint the receiver does not have, and that gets 404.
        assertEquals(404, post(endpoint.substring(0, endpoint.lastIndexOf('/') + 1) + "unknown", server.wakeJson(15, "+15550106002", now)));
    }
}
