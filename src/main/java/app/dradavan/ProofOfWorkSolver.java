package app.dradavan;

import app.signaling.OtpChallengeResponse;
import app.signaling.SecureRandomHolder;

import java.security.MessageDigest;

/**
 * Computes the smallest nonce whose hash with the challenge has at least the requested leading
 * zero bits.
 */
public final class ProofOfWorkSolver extends v2.i implements D2.p_2 {

    public final OtpChallengeResponse challenge;

    public ProofOfWorkSolver(OtpChallengeResponse otpChallengeResponse, t2.d_2 continuation) {
        super(2, continuation);
        challenge = otpChallengeResponse;
    }

    @Override
    public final t2.d_2 b(Object obj, t2.d_2 continuation) {
        return new ProofOfWorkSolver(challenge, continuation);
    }

    @Override
    public final Object f(Object obj) {
        try {
            o2.a_2.d(obj);

            int holderValue = SecureRandomHolder.zero;
            String challengeText = challenge.challenge;
            int bits = challenge.bits;
            E2.h.e(challengeText, "challenge");
            long nonce = 0L;
            // Zero or negative bits return nonce 0 without hashing.
            if (bits > 0) {
                // The loop exits only on a match. Expected tries are about 2^bits, e.g. 65,536 for
                // 16 bits.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // Search the first nonce whose SHA-256 of "challenge:nonce" starts with enough zero bits
                while (true) {
                    E2.h.b(digest);
                    digest.reset();
                    // Nonce is written in decimal, e.g. "abc:42".
                    byte[] bytes = (challengeText + ":" + nonce).getBytes(L2.a_2.b);
                    E2.h.d(bytes, "getBytes(...)");
                    digest.update(bytes);
                    byte[] hash = digest.digest();
                    E2.h.d(hash, "digest(...)");
                    int zeroBits = 0;
                    for (byte value : hash) {
                        int unsigned = value & 0xff;
                        if (unsigned != 0) {
                            // numberOfLeadingZeros counts over 32 bits, hence the 24: byte 0x10
                            // gives 27 - 24 = 3.
                            zeroBits += Integer.numberOfLeadingZeros(unsigned) - 24;
                            break;
                        }
                        zeroBits += 8;
                    }
                    if (zeroBits >= bits) {
                        break;
                    }
                    nonce += 1L;
                }
            }
            return Long.valueOf(nonce);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object i(Object obj, Object obj2) {
        // Builds a fresh solver bound to obj2 and runs f on it directly.
        return ((ProofOfWorkSolver) b((N2.A_2) obj, (t2.d_2) obj2)).f(o2.u_2.a);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
