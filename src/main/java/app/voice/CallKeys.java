/*
 * Seals outgoing voice frames and opens incoming ones with ChaCha20-Poly1305, one cipher state per
 * direction. Each state holds its key and a counter. encrypt takes the next send counter under a
 * lock and writes it in front of the ciphertext. decrypt first authenticates the frame under the
 * counter read from its header, and only then checks the counter against the highest one accepted
 * so far and moves that mark forward. The 12-byte nonce for either direction comes from the
 * counter alone. The verification code is worked out once, in the constructor.
 */
package app.voice;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.ChaCha20Poly1305;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

import app.crypto.ChaChaCipherState;
import app.crypto.FscpException;
import app.crypto.SasConstants;
import app.crypto.SessionKeys;

/**
 * A call's voice-frame keys. A frame is an 8-byte big-endian counter followed by the
 * ChaCha20-Poly1305 ciphertext; the receiver accepts only counters above the highest it has seen.
 */
public final class CallKeys {

    /**
     * The session these keys come from; its send and receive keys seed the two cipher states.
     */
    public final SessionKeys session;
    /** The verification code both ends show: six digits from the session's SAS key. */
    public final String sas;
    private final ChaChaCipherState sendState;
    private final ChaChaCipherState recvState;

    public CallKeys(SessionKeys session) {
        this.session = session;
        this.sendState = new ChaChaCipherState(session.sendKey);
        this.recvState = new ChaChaCipherState(session.recvKey);
        // A session without a SAS key gives no code, so sas stays null.
        this.sas = session.sasKey == null ? null : code(session.sasKey);
    }

    public byte[] encrypt(byte[] plain) {
        long counter;
        synchronized (sendState) {
            // The post-increment runs under the lock, so concurrent callers never share a counter;
            // the first frame uses the state's starting lastNonce.
            counter = sendState.lastNonce++;
        }
        // Output size is the 8-byte counter, the ciphertext of the same length as plain, and the
        // 16-byte Poly1305 tag.
        byte[] out = new byte[8 + plain.length + 16];
        ByteBuffer.wrap(out).putLong(counter);
        ChaCha20Poly1305 cipher = cipher(true, sendState.key, counter);
        try {
            int n = cipher.processBytes(plain, 0, plain.length, out, 8);
            // doFinal writes the rest of the ciphertext and appends the tag after the bytes
            // processBytes produced.
            cipher.doFinal(out, 8 + n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public byte[] decrypt(byte[] frame) throws FscpException {
        // 24 bytes is the smallest frame: counter plus tag with an empty payload.
        if (frame.length < 8 + 16) {
            throw new FscpException("voice frame too short", null);
        }
        long counter = ByteBuffer.wrap(frame).getLong();
        ChaCha20Poly1305 cipher = cipher(false, recvState.key, counter);
        byte[] plain = new byte[frame.length - 8 - 16];
        try {
            // The input includes the trailing tag, which doFinal checks.
            int n = cipher.processBytes(frame, 8, frame.length - 8, plain, 0);
            cipher.doFinal(plain, n);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new FscpException("voice frame failed authentication", e);
        }
        // The replay check comes after authentication, so a frame that fails the tag never moves
        // maxNonce. Example: with maxNonce 10, a frame with counter 10 or a late frame with 9 is
        // refused, and 11 is accepted and raises the mark to 11.
        synchronized (recvState) {
            if (counter <= recvState.maxNonce) {
                throw new FscpException("replayed voice frame " + counter, null);
            }
            recvState.maxNonce = counter;
        }
        return plain;
    }

    private static ChaCha20Poly1305 cipher(boolean forEncryption, byte[] key, long counter) {
        byte[] nonce = new byte[12];
        // The nonce is four zero bytes followed by the counter in big-endian order.
        ByteBuffer.wrap(nonce, 4, 8).putLong(counter);
        ChaCha20Poly1305 cipher = new ChaCha20Poly1305();
        // A 128-bit tag, the 16 bytes the frame layout sets aside.
        cipher.init(forEncryption, new AEADParameters(new KeyParameter(key), 128, nonce));
        return cipher;
    }

    private static String code(byte[] sasKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sasKey, "HmacSHA256"));
            byte[] digest = mac.doFinal(SasConstants.sasLabel);
            // The first four digest bytes are read as an unsigned 32-bit number; the mask keeps a
            // negative int from giving a negative code.
            long value = ByteBuffer.wrap(Arrays.copyOf(digest, 4)).getInt() & 0xFFFFFFFFL;
            // Taken mod one million and zero-padded to six digits: a value of 4294967295 gives
            // "967295", and 42 gives "000042".
            return String.format(Locale.ROOT, "%06d", value % 1_000_000L);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
