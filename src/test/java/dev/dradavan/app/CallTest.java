/*
 * Robolectric tests of calls, in two groups. One group runs the key handshake and encrypted voice
 * frames between two loopback UDP sockets. The other runs push-driven ringing, cancel and decline
 * against an in-process SignalingServer. startServer points the static HostSettings at that server
 * and starts a loopback HTTP sink that queues every push body. deliverPush then feeds the next
 * queued body to PushServiceImpl and runs the main looper, standing in for a push distributor.
 * Static state shared across tests (ConnectionHub.connection, AppRuntime.mainScreenInForeground)
 * is reset in startServer and tearDown, and the peer executor plays the other party while the test
 * thread acts.
 */
package dev.dradavan.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import static org.junit.Assert.assertNull;
import static dev.dradavan.app.SignalingSteps.block;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Looper;
import android.telecom.Connection;
import android.telecom.TelecomManager;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.crypto.generators.Ed25519KeyPairGenerator;
import org.bouncycastle.crypto.generators.MLDSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.MLKEMKeyPairGenerator;
import org.bouncycastle.crypto.generators.X25519KeyPairGenerator;
import org.bouncycastle.crypto.params.Ed25519KeyGenerationParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.MLDSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.MLDSAParameters;
import org.bouncycastle.crypto.params.MLKEMKeyGenerationParameters;
import org.bouncycastle.crypto.params.MLKEMParameters;
import org.bouncycastle.crypto.params.X25519KeyGenerationParameters;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowTelecomManager;
import org.unifiedpush.android.connector.data.PushMessage;

import app.client.SignalClient;
import app.crypto.FscpException;
import app.crypto.FscpPublicIdentity;
import app.crypto.SessionKeys;
import app.crypto.IdentityKeyGenerator;
import app.dialer.AppIdentity;
import app.dialer.CallAudioLoop;
import app.dialer.CallSession;
import app.dialer.ConnectionHub;
import app.crypto.HandshakeRole;
import app.dradavan.ClientException;
import app.dradavan.HostSettings;
import app.dradavan.NoiseHandshake;
import app.dradavan.StunSocket;
import app.signaling.CallResponse;
import app.keys.CallRepository;
import app.voice.CallKeys;

import kotlin.Unit;

import runtime.AppRuntime;
import stubs.keystore.FakeAndroidKeyStore;
import stubs.server.SignalingServer;

/** Calls: the handshake and voice frames over loopback UDP, ringing, declining. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Runs the side that blocks waiting for the test thread: the responder handshake, or a caller
     * waiting on its call.
     */
    private final ExecutorService peer = Executors.newSingleThreadExecutor();

    /**
     * Set only by startServer, so it stays null in the pure-socket tests; tearDown checks for
     * that.
     */
    private SignalingServer server;
    private HttpServer pushSink;
    /** Push bodies the replacement server delivered, by endpoint path. */
    private final BlockingQueue<String> pushes = new ArrayBlockingQueue<>(16);

    @After
    public void tearDown() {
        // shutdownNow interrupts a peer task still blocked after a failed assertion, so it cannot
        // linger into later tests.
        peer.shutdownNow();
        if (server != null) server.close();
        if (pushSink != null) pushSink.stop(0);
        // The hub is static, so a ringing connection left here would be seen by the next test.
        ConnectionHub.connection = null;
    }

    /**
     * The replacement server on free loopback ports, the app pointed at it, and a loopback push
     * endpoint that records what the server pushes; this app copy is registered as {@code me}.
     */
    private Context startServer(String me) throws Exception {
        // Installed before any step below, including reading the device key for registration.
        FakeAndroidKeyStore.install();
        // another test's main screen may have been left in the foreground, where it shows the ring itself
        AppRuntime.mainScreenInForeground = false;
        Context ctx = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx);
        // The ports actually bound are read back from the server by the getters below.
        server = new SignalingServer(0, 0, 0, 0, AppIdentity.fixedKeyBytes(), 0L);
        // The static HostSettings fields route the app's HTTP, STUN, route-probe and relay traffic
        // to this server.
        HostSettings.serverCert = server.getCertificatePem();
        HostSettings.serverPort = server.getHttpPort();
        HostSettings.stunHost = "127.0.0.1";
        HostSettings.stunPort = server.getStunPort();
        HostSettings.routeProbeHost = "127.0.0.1";
        HostSettings.relayPort = server.getRelayPort();
        // Port 0 takes a free loopback port; register reads it back to build each push URL.
        pushSink = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context matches every path under /push/, so pushes for all registered numbers land
        // in one queue in arrival order.
        pushSink.createContext("/push/", exchange -> {
            pushes.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 201 with no response body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        pushSink.start();
        // commit writes synchronously, so the host and own number are stored before registration
        // and before any push is handled.
        ctx.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit()
                .putString("server_host", "127.0.0.1").putString("my_number", me).commit();
        // Registers this app copy with its own device key, so pushes for me go to /push/me.
        register(new SignalClient(server.getBaseUrl(), null, AppIdentity.fixedKeyBytes(), AppIdentity.INSTANCE.getDeviceKey(ctx)), me);
        // Lets the shadowed TelecomManager accept the call requests the app makes when a push
        // rings.
        shadowOf(ctx.getSystemService(TelecomManager.class)).setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);
        return ctx;
    }

    /** Verifies the number with the client's device key and registers it with a loopback push endpoint. */
    private SignalClient register(SignalClient client, String number) throws Exception {
        // The number ends the push path, so each registered client has its own endpoint on the
        // shared sink.
        SignalingSteps.verify(server, client, number, "http://127.0.0.1:" + pushSink.getAddress().getPort() + "/push/" + number, null);
        return client;
    }

    /** Hands the next push the server sent to the app's push service, as the distributor would. */
    private void deliverPush(PushServiceImpl service) throws InterruptedException {
        // Waits up to ten seconds; on a timeout poll returns null and the assertion fails with a
        // message.
        String body = pushes.poll(10, TimeUnit.SECONDS);
        assertNotNull("no push arrived", body);
        service.onMessage(new PushMessage(body.getBytes(StandardCharsets.UTF_8)), "default");
        // Runs work that onMessage posted to the main thread (connection, notification) before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fresh random key pairs for each test party: Ed25519 and ML-DSA-65 for signing, X25519 and
     * ML-KEM-768 for key agreement.
     */
    static CallRepository identity() {
        SecureRandom random = new SecureRandom();
        Ed25519KeyPairGenerator ed = new Ed25519KeyPairGenerator();
        ed.init(new Ed25519KeyGenerationParameters(random));
        MLDSAKeyPairGenerator dsa = new MLDSAKeyPairGenerator();
        dsa.init(new MLDSAKeyGenerationParameters(random, MLDSAParameters.ml_dsa_65));
        X25519KeyPairGenerator x = new X25519KeyPairGenerator();
        x.init(new X25519KeyGenerationParameters(random));
        MLKEMKeyPairGenerator kem = new MLKEMKeyPairGenerator();
        kem.init(new MLKEMKeyGenerationParameters(random, MLKEMParameters.ml_kem_768));
        return new CallRepository(ed.generateKeyPair(), dsa.generateKeyPair(), x.generateKeyPair(), kem.generateKeyPair());
    }

    /** Two UDP sockets on loopback, each connected to the other. */
    static StunSocket[] socketPair() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DatagramSocket a = new DatagramSocket(0, loopback);
        DatagramSocket b = new DatagramSocket(0, loopback);
        // Once connected, each socket sends without an address and accepts datagrams only from its
        // partner.
        a.connect(loopback, b.getLocalPort());
        b.connect(loopback, a.getLocalPort());
        return new StunSocket[] {new StunSocket(a), new StunSocket(b)};
    }

    @Test
    public void handshakeOverLoopbackAgreesOnKeysAndCodeAndCarriesFramesBothWays() throws Exception {
        CallRepository caller = identity();
        CallRepository callee = identity();
        StunSocket[] sockets = socketPair();
        // The responder runs on the peer thread because perform blocks until the other side
        // answers, so both ends must run at once.
        Future<CallKeys> calleeKeys = peer.submit(() -> NoiseHandshake.perform(sockets[1], HandshakeRole.RESPONDER, callee, 5, 0));
        CallKeys callerKeys = NoiseHandshake.perform(sockets[0], HandshakeRole.INITIATOR, caller, 5, 0);
        CallKeys answered = calleeKeys.get(30, TimeUnit.SECONDS);

        assertNotNull(callerKeys.sas);
        // Both ends derive the same non-null short code.
        assertEquals(callerKeys.sas, answered.sas);
        // Through the handshake the caller learns the callee's Ed25519 signing key.
        assertArrayEquals(((Ed25519PublicKeyParameters) callee.ed25519Keys.getPublic()).getEncoded(),
                callerKeys.session.peerPublicIdentity.signingEd25519);
        // the session printed (a log line, a crash report) shows no key bytes
        assertFalse(callerKeys.session.toString().contains(java.util.Arrays.toString(callerKeys.session.sendKey)));

        // A random 1600-byte payload is sent each way, and each end must decrypt exactly what the
        // other encrypted.
        byte[] voice = new byte[1600];
        new SecureRandom().nextBytes(voice);
        sockets[0].send(callerKeys.encrypt(voice));
        assertArrayEquals(voice, answered.decrypt(sockets[1].receive(2000)));
        sockets[1].send(answered.encrypt(voice));
        assertArrayEquals(voice, callerKeys.decrypt(sockets[0].receive(2000)));
    }

    @Test
    public void tamperedOrReplayedVoiceFramesAreRefused() throws Exception {
        CallRepository caller = identity();
        CallRepository callee = identity();
        StunSocket[] sockets = socketPair();
        Future<CallKeys> calleeKeys = peer.submit(() -> NoiseHandshake.perform(sockets[1], HandshakeRole.RESPONDER, callee, 5, 0));
        CallKeys callerKeys = NoiseHandshake.perform(sockets[0], HandshakeRole.INITIATOR, caller, 5, 0);
        CallKeys answered = calleeKeys.get(30, TimeUnit.SECONDS);

        byte[] frame = callerKeys.encrypt(new byte[] {1, 2, 3});
        byte[] tampered = frame.clone();
        // Flipping one bit of the last byte must make decryption throw.
        tampered[tampered.length - 1] ^= 1;
        assertThrows(FscpException.class, () -> answered.decrypt(tampered));
        // The untouched frame still opens after the tampered copy was refused; opening it a second
        // time is a replay and must throw.
        answered.decrypt(frame);
        assertThrows(FscpException.class, () -> answered.decrypt(frame));
        // A frame the caller encrypted for the callee does not open as the callee's own direction.
        assertThrows(FscpException.class, () -> callerKeys.decrypt(callerKeys.encrypt(new byte[] {4})));
    }

    @Test
    public void handshakeWithNoPeerGivesUpSoTheNextPathIsTried() throws Exception {
        // No responder runs on sockets[1], so perform must end with ClientException instead of
        // waiting forever.
        StunSocket[] sockets = socketPair();
        assertThrows(ClientException.class, () -> NoiseHandshake.perform(sockets[0], HandshakeRole.INITIATOR, identity(), 2, 0));
    }

    @Test
    public void pushWakeRingsThroughTheConnectionServiceAndACancelStopsIt() throws Exception {
        // This app copy is the callee.
        Context ctx = startServer("+15550107002");
        // The caller is a separate client with a freshly generated identity key; its pushes go to
        // its own path on the same sink.
        SignalClient caller = register(new SignalClient(server.getBaseUrl(), null, AppIdentity.fixedKeyBytes(), IdentityKeyGenerator.generate()), "+15550107001");
        PushServiceImpl push = Robolectric.setupService(PushServiceImpl.class);
        NotificationManager notifications = ctx.getSystemService(NotificationManager.class);

        CallResponse placed = block((scope, c) -> caller.placeCall("+15550107001", "+15550107002", 41, c));
        assertNull(placed.error);
        deliverPush(push);
        // Delivering the call push must have created a ringing connection in the hub, with the
        // caller's number and notification 3.
        DradavanConnection ringing = ConnectionHub.connection;
        assertNotNull(ringing);
        assertEquals(Connection.STATE_RINGING, ringing.getState());
        assertEquals("+15550107001", ConnectionHub.callerNumber);
        assertNotNull(shadowOf(notifications).getNotification(3));

        // The cancel passes the same 41 used when placing the call, and its push must tear the
        // ringing down.
        block((scope, c) -> caller.cancel(41, "+15550107001", c));
        deliverPush(push);
        assertEquals(Connection.STATE_DISCONNECTED, ringing.getState());
        assertNull(ConnectionHub.connection);
        // Notification 3 is removed once the connection has disconnected and the hub is cleared.
        assertNull(shadowOf(notifications).getNotification(3));
    }

    @Test
    public void declineReachesTheCaller() throws Exception {
        startServer("+15550107004");
        SignalClient caller = register(new SignalClient(server.getBaseUrl(), null, AppIdentity.fixedKeyBytes(), IdentityKeyGenerator.generate()), "+15550107003");
        PushServiceImpl push = Robolectric.setupService(PushServiceImpl.class);
        // A thread-safe list, since messages are recorded on the peer thread and read on the test
        // thread.
        List<String> told = new CopyOnWriteArrayList<>();
        // Every callback is a no-op except the third, which records the messages shown to the
        // user.
        CallSession session = new CallSession(RuntimeEnvironment.getApplication(), status -> Unit.INSTANCE, () -> Unit.INSTANCE,
                message -> { told.add(message); return Unit.INSTANCE; }, () -> Unit.INSTANCE);

        CallResponse placed = block((scope, c) -> caller.placeCall("+15550107003", "+15550107004", 42, c));
        assertNull(placed.error);
        // session.placeCall blocks while waiting for an answer, so it runs on the peer thread
        // while the callee side is driven here.
        Future<?> waiting = peer.submit(() -> { session.placeCall(caller, 42, "+15550107003", "+15550107004", "Waiting…", 20_000L); return null; });
        deliverPush(push);
        // the incoming-call notification's decline button
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(3).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns only after the caller's session has ended; a stuck wait fails after thirty
        // seconds.
        waiting.get(30, TimeUnit.SECONDS);
        // Exactly one message, naming the callee, must reach the caller.
        assertEquals(List.of("+15550107004 declined the call"), told);
    }

    @Test
    public void mutedMicrophoneSendsNoVoice() throws Exception {
        StunSocket[] sockets = socketPair();
        byte[] key = new byte[32];
        // CallKeys built straight from a SessionKeys, with no handshake, since only frame sizes
        // are checked.
        CallKeys keys = new CallKeys(new SessionKeys(key, key, null, new FscpPublicIdentity(key, null, key, null)));
        CallSession session = new CallSession(RuntimeEnvironment.getApplication(), status -> Unit.INSTANCE, () -> Unit.INSTANCE,
                message -> Unit.INSTANCE, () -> Unit.INSTANCE);
        // The shadowed microphone sleeps 20 ms per read and reports the full requested size,
        // pacing the loop; an interrupt returns 0.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        AudioRecord mic = new AudioRecord(7, 8000, 16, 2, 8000);
        mic.startRecording();
        // Set before the loop starts; clearing it at the end is what lets the loop thread finish
        // for the join.
        session.active = true;
        // Muted before the loop's first read, so no frame can slip out.
        session.setMuted(true);
        Thread loop = AppRuntime.runAsync("dradavan-call-mic", new CallAudioLoop(session, mic, sockets[0], keys, 0));
        // While muted nothing may arrive within the wait, so receive returns null.
        assertNull(sockets[1].receive(500));
        session.setMuted(false);
        // After unmuting, one encrypted frame must arrive, of the length the test expects for a
        // 1600-byte voice payload.
        assertEquals(1600 + 24, sockets[1].receive(2000).length);
        session.active = false;
        // A bounded join, so a loop that fails to stop cannot hang the test.
        loop.join(2000);
    }
}
