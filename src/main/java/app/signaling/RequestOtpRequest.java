/*
 * Immutable request for a one-time code, carrying a required phone number plus an optional
 * challenge string and a boxed counter, compared and hashed over all three. The int-mask
 * constructor serves decoding. It requires only bit 1 and nulls the challenge and counter when
 * bits 2 and 4 are clear. The three-argument constructor is for direct use and rejects only a null
 * phone number.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class RequestOtpRequest {
    public static final RequestOtpRequestCompanion Companion = new RequestOtpRequestCompanion();

    /** For Kotlin callers, which name the serializer as RequestOtpRequest.serializer(). */
    public static KSerializer<RequestOtpRequest> serializer() {
        return Companion.serializer();
    }

    public final String phoneNumber;
    public final String powChallenge;
    /**
     * Boxed so that null can stand for an absent counter. Equality uses Intrinsics.areEqual, so
     * two nulls compare equal.
     */
    public final Long powCounter;

    // seen holds one bit per decoded property; only the first is required
    public RequestOtpRequest(int seen, String phoneNumber, String powChallenge, Long powCounter) {
        // Example: seen = 6 (challenge and counter only) gives 6 & 1 = 0, so construction throws.
        // seen = 1 gives both optional fields null.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, RequestOtpRequestSerializer.descriptor);
            throw null;
        }
        this.phoneNumber = phoneNumber;
        if ((seen & 2) == 0) {
            this.powChallenge = null;
        } else {
            this.powChallenge = powChallenge;
        }
        if ((seen & 4) == 0) {
            this.powCounter = null;
        } else {
            this.powCounter = powCounter;
        }
    }

    public RequestOtpRequest(String phoneNumber, String powChallenge, Long powCounter) {
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        this.phoneNumber = phoneNumber;
        this.powChallenge = powChallenge;
        this.powCounter = powCounter;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RequestOtpRequest)) {
            return false;
        }
        RequestOtpRequest that = (RequestOtpRequest) other;
        return Intrinsics.areEqual(this.phoneNumber, that.phoneNumber) &&
            Intrinsics.areEqual(this.powChallenge, that.powChallenge) &&
            Intrinsics.areEqual(this.powCounter, that.powCounter);
    }

    @Override
    public final int hashCode() {
        int phoneNumberHash = this.phoneNumber.hashCode() * 31;
        String challenge = this.powChallenge;
        int challengeHash = (phoneNumberHash + (challenge == null ? 0 : challenge.hashCode())) * 31;
        Long counter = this.powCounter;
        // Long.hashCode folds the high and low 32 bits together, and a null counter adds 0.
        // Example: counter 5 contributes 5.
        return challengeHash + (counter != null ? counter.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "RequestOtpRequest(phoneNumber=" + this.phoneNumber + ", powChallenge=" + this.powChallenge + ", powCounter=" + this.powCounter + ")";
    }
}
