package dev.dradavan.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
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
import org.robolectric.RobolectricTestRunner;

import app.crypto.FscpException;
import app.crypto.HandshakeRole;
import app.dradavan.ClientException;
import app.dradavan.NoiseHandshake;
import app.dradavan.StunSocket;
import app.keys.CallRepository;
import app.voice.CallKeys;

/** Calls: the handshake and voice frames over loopback UDP, ringing, declining. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    private final ExecutorService peer = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        peer.shutdownNow();
    }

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
        a.connect(loopback, b.getLocalPort());
        b.connect(loopback, a.getLocalPort());
        return new StunSocket[] {new StunSocket(a), new StunSocket(b)};
    }

    @Test
    public void handshakeOverLoopbackAgreesOnKeysAndCodeAndCarriesFramesBothWays() throws Exception {
        CallRepository caller = identity();
        CallRepository callee = identity();
        StunSocket[] sockets = socketPair();
        Future<CallKeys> calleeKeys = peer.submit(() -> NoiseHandshake.perform(sockets[1], HandshakeRole.RESPONDER, callee, 5, 0));
        CallKeys callerKeys = NoiseHandshake.perform(sockets[0], HandshakeRole.INITIATOR, caller, 5, 0);
        CallKeys answered = calleeKeys.get(30, TimeUnit.SECONDS);

        assertNotNull(callerKeys.sas);
        assertEquals(callerKeys.sas, answered.sas);
        assertArrayEquals(((Ed25519PublicKeyParameters) callee.ed25519Keys.getPublic()).getEncoded(),
                callerKeys.session.peerPublicIdentity.signingEd25519);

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
        tampered[tampered.length - 1] ^= 1;
        assertThrows(FscpException.class, () -> answered.decrypt(tampered));
        answered.decrypt(frame);
        assertThrows(FscpException.class, () -> answered.decrypt(frame));
        // A frame the caller encrypted for the callee does not open as the callee's own direction.
        assertThrows(FscpException.class, () -> callerKeys.decrypt(callerKeys.encrypt(new byte[] {4})));
    }

    @Test
    public void handshakeWithNoPeerGivesUpSoTheNextPathIsTried() throws Exception {
        StunSocket[] sockets = socketPair();
        assertThrows(ClientException.class, () -> NoiseHandshake.perform(sockets[0], HandshakeRole.INITIATOR, identity(), 2, 0));
    }
}
