/*
 * Holds a cancel request: a required call id plus an optional caller number and an optional
 * signature string. Equality, hashing and the text form use all three. Unlike CallRequest, only
 * callId is required here, and fromNumber may also be null. The mask constructor serves
 * CancelCallRequestSerializer. The other constructor builds an instance directly and does no null
 * checks, since both strings may be null.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class CancelCallRequest {
    public static final CancelCallRequestCompanion Companion = new CancelCallRequestCompanion();

    /** For Kotlin callers, which name the serializer as CancelCallRequest.serializer(). */
    public static KSerializer<CancelCallRequest> serializer() {
        return Companion.serializer();
    }

    public final String authSignatureHex;
    public final int callId;
    public final String fromNumber;

    /**
     * Bit 1 is callId and is required; bit 2 is fromNumber and bit 4 is the signature. Example:
     * input with only callId gives mask 1, 1 & 1 = 1 passes, and both strings become null.
     */
    public CancelCallRequest(int seenMask, int callId, String fromNumber, String authSignatureHex) {
        // every required property must have been present in the decoded input
        if (1 != (seenMask & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 1, CancelCallRequestSerializer.descriptor);
            throw null;
        }
        this.callId = callId;
        if ((seenMask & 2) == 0) {
            this.fromNumber = null;
        } else {
            this.fromNumber = fromNumber;
        }
        if ((seenMask & 4) == 0) {
            this.authSignatureHex = null;
        } else {
            this.authSignatureHex = authSignatureHex;
        }
    }

    /**
     * The argument order differs from the mask constructor: fromNumber, then callId, then the
     * signature.
     */
    public CancelCallRequest(String fromNumber, int callId, String authSignatureHex) {
        this.callId = callId;
        this.fromNumber = fromNumber;
        this.authSignatureHex = authSignatureHex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CancelCallRequest)) {
            return false;
        }
        CancelCallRequest cancelCallRequest = (CancelCallRequest) obj;
        if (this.callId != cancelCallRequest.callId || !Intrinsics.areEqual(this.fromNumber, cancelCallRequest.fromNumber) || !Intrinsics.areEqual(this.authSignatureHex, cancelCallRequest.authSignatureHex)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int callIdHash = Integer.hashCode(this.callId) * 31;
        String fromNumber = this.fromNumber;
        // Null strings hash as 0. Example: callId 7 with both strings null gives (7 * 31 + 0) * 31
        // + 0 = 217 * 31 = 6727.
        int fromNumberHash = (callIdHash + (fromNumber == null ? 0 : fromNumber.hashCode())) * 31;
        String signature = this.authSignatureHex;
        return fromNumberHash + (signature != null ? signature.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CancelCallRequest(callId=");
        sb.append(this.callId);
        sb.append(", fromNumber=");
        sb.append(this.fromNumber);
        sb.append(", authSignatureHex=");
        return sb.append(this.authSignatureHex).append(")").toString();
    }
}
