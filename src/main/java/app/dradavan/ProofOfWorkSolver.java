/*
 * Suspend lambda that solves a proof-of-work for an OTP challenge. It hashes "challenge:nonce"
 * with SHA-256 for nonce 0, 1, 2 and so on, and returns the first nonce whose digest has at least
 * bits leading zero bits, boxed as a Long. invoke creates a fresh solver for the given
 * continuation and runs it at once. Because nothing suspends, the result returns directly. Any
 * failure, checked or not, is rethrown unchanged through sneakyThrow.
 */
package app.dradavan;

import app.signaling.OtpChallengeResponse;

import java.security.MessageDigest;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

public final class ProofOfWorkSolver extends SuspendLambda implements Function2<Object, Object, Object> {

    public final OtpChallengeResponse challenge;

    public ProofOfWorkSolver(OtpChallengeResponse otpChallengeResponse, Continuation continuation) {
        super(2, continuation);
        challenge = otpChallengeResponse;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ProofOfWorkSolver(challenge, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Rethrows at once if the coroutine was resumed with a failure result.
            ResultKt.throwOnFailure(result);

            String challengeText = challenge.challenge;
            int bits = challenge.bits;
            Intrinsics.checkNotNullParameter(challengeText, "challenge");
            long nonce = 0L;
            // With bits at zero or below, no hashing happens and nonce 0 is returned.
            if (bits > 0) {
                // Every Java platform is required to provide SHA-256, so this lookup is expected
                // to succeed.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // Search the first nonce whose SHA-256 of "challenge:nonce" starts with enough zero bits
                while (true) {
                    Intrinsics.checkNotNull(digest);
                    digest.reset();
                    byte[] bytes = (challengeText + ":" + nonce).getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    digest.update(bytes);
                    byte[] hash = digest.digest();
                    Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");
                    int zeroBits = 0;
                    for (byte value : hash) {
                        int unsigned = value & 0xff;
                        if (unsigned != 0) {
                            // For byte 0x1f, unsigned is 31 and numberOfLeadingZeros on the int
                            // gives 27; subtracting the 24 high bits outside the byte leaves 3. A
                            // hash starting 00 1f therefore counts 8 + 3 = 11 zero bits.
                            zeroBits += Integer.numberOfLeadingZeros(unsigned) - 24;
                            break;
                        }
                        zeroBits += 8;
                    }
                    // Counting stops at the first nonzero byte, so zeroBits is the exact
                    // leading-zero count; an all-zero hash would give 256.
                    if (zeroBits >= bits) {
                        break;
                    }
                    // Each extra required bit doubles the expected number of tries, and the loop
                    // has no upper limit.
                    nonce += 1L;
                }
            }
            return Long.valueOf(nonce);
        } catch (Throwable thrown) {
            // Checked exceptions such as NoSuchAlgorithmException leave here without a throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to CoroutineScope fails for any other first argument.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh solver bound to continuation and runs invokeSuspend on it directly.
        return ((ProofOfWorkSolver) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged; the declared return
     * type lets call sites write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
