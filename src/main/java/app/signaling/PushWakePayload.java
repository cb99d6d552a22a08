/*
 * Immutable message carrying a call id and a caller number, plus an issue time and a signature
 * that may be absent. Values arrive through the int-mask constructor, which requires bits 1 and 2
 * and falls back to 0 and null for the other two. equals and hashCode cover all four fields, so a
 * decoded copy equals its source only when those fallbacks line up.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class PushWakePayload {
    public static final PushWakePayloadCompanion Companion = new PushWakePayloadCompanion();
    public final int callId;
    public final String fromNumber;
    public final long issuedAtMillis;
    public final String signatureHex;

    // seen holds one bit per decoded property; the first two are required
    public PushWakePayload(int seen, int callId, String fromNumber, long issuedAtMillis, String signatureHex) {
        // Example: seen = 13 (binary 1101) gives 13 & 3 = 1, so fromNumber counts as missing and
        // the helper throws.
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, PushWakePayloadSerializer.descriptor);
            throw null;
        }
        this.callId = callId;
        this.fromNumber = fromNumber;
        // A cleared bit discards the passed issuedAtMillis and stores 0, the value the serializer
        // treats as skippable.
        if ((seen & 4) == 0) {
            this.issuedAtMillis = 0;
        } else {
            this.issuedAtMillis = issuedAtMillis;
        }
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
        if (!(other instanceof PushWakePayload)) {
            return false;
        }
        PushWakePayload that = (PushWakePayload) other;
        return this.callId == that.callId &&
            Intrinsics.areEqual(this.fromNumber, that.fromNumber) &&
            this.issuedAtMillis == that.issuedAtMillis &&
            Intrinsics.areEqual(this.signatureHex, that.signatureHex);
    }

    @Override
    public final int hashCode() {
        int callIdHash = Integer.hashCode(this.callId) * 31;
        // fromNumber enters the hash without a null branch, unlike signatureHex, because bit 2 is
        // required.
        int fromNumberHash = (callIdHash + this.fromNumber.hashCode()) * 31;
        int issuedAtHash = (Long.hashCode(this.issuedAtMillis) + fromNumberHash) * 31;
        String signature = this.signatureHex;
        return issuedAtHash + (signature == null ? 0 : signature.hashCode());
    }

    @Override
    public final String toString() {
        return "PushWakePayload(callId=" + this.callId + ", fromNumber=" + this.fromNumber + ", issuedAtMillis=" + this.issuedAtMillis + ", signatureHex=" + this.signatureHex + ")";
    }
}
