/*
 * Immutable message with a call id, a cancel flag, an issue time in milliseconds and an optional
 * signature string, compared and hashed over all four. The int-mask constructor checks that the
 * first three were seen. It sets the signature to null whenever bit 8 is clear, even if a non-null
 * argument was passed.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class PushCancelPayload {
    public static final PushCancelPayloadCompanion Companion = new PushCancelPayloadCompanion();
    public final int callId;
    public final boolean cancelled;
    public final long issuedAtMillis;
    public final String signatureHex;

    // seen holds one bit per decoded property; the first three are required
    public PushCancelPayload(int seen, int callId, boolean cancelled, long issuedAtMillis, String signatureHex) {
        // Example: seen = 11 (binary 1011) gives 11 & 7 = 3, not 7, so issuedAtMillis counts as
        // missing and construction throws.
        if (7 != (seen & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 7, PushCancelPayloadSerializer.descriptor);
            throw null;
        }
        this.callId = callId;
        this.cancelled = cancelled;
        this.issuedAtMillis = issuedAtMillis;
        if ((seen & 8) == 0) {
            this.signatureHex = null;
        } else {
            this.signatureHex = signatureHex;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PushCancelPayload)) {
            return false;
        }
        PushCancelPayload that = (PushCancelPayload) other;
        return this.callId == that.callId &&
            this.cancelled == that.cancelled &&
            this.issuedAtMillis == that.issuedAtMillis &&
            Intrinsics.areEqual(this.signatureHex, that.signatureHex);
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier chain, wrapping silently on overflow. Example: callId 1,
        // cancelled false (1237), issuedAtMillis 0 and no signature give ((31 + 1237) * 31 + 0) *
        // 31 = 1218548.
        int callIdHash = Integer.hashCode(this.callId) * 31;
        int cancelledHash = (Boolean.hashCode(this.cancelled) + callIdHash) * 31;
        int issuedAtHash = (Long.hashCode(this.issuedAtMillis) + cancelledHash) * 31;
        String signature = this.signatureHex;
        return issuedAtHash + (signature == null ? 0 : signature.hashCode());
    }

    @Override
    public final String toString() {
        return "PushCancelPayload(callId=" + this.callId + ", cancelled=" + this.cancelled + ", issuedAtMillis=" + this.issuedAtMillis + ", signatureHex=" + this.signatureHex + ")";
    }
}
