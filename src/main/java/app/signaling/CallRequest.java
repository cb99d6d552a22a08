/*
 * Holds a call request: a caller number, a callee number, a numeric call id and an optional
 * signature string. Equality, hashing and the text form use all four. Two constructors build it.
 * The first takes a bit mask of the properties a decoder actually saw, enforces the required ones
 * and is what CallRequestSerializer calls. The second is for direct construction and rejects null
 * numbers.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class CallRequest {
    /**
     * Shared companion instance. serializer() below routes through it to the single static
     * CallRequestSerializer instance.
     */
    public static final CallRequestCompanion Companion = new CallRequestCompanion();

    /** For Kotlin callers, which name the serializer as CallRequest.serializer(). */
    public static KSerializer<CallRequest> serializer() {
        return Companion.serializer();
    }

    /**
     * Null when the element was absent from decoded input or when null was passed to the direct
     * constructor.
     */
    public final String authSignatureHex;
    public final int callId;
    public final String fromNumber;
    public final String toNumber;

    /**
     * Decoding constructor. Bits 1, 2 and 4 mark fromNumber, toNumber and callId; bit 8 marks the
     * signature. Example: a payload missing toNumber gives mask 1 | 4 = 5, and 5 & 7 = 5, not 7,
     * so the missing-field exception is thrown against the shared descriptor.
     */
    public CallRequest(int seenMask, String fromNumber, String toNumber, int callId, String authSignatureHex) {
        // every required property must have been present in the decoded input
        if (7 != (seenMask & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 7, CallRequestSerializer.descriptor);
            throw null;
        }
        this.fromNumber = fromNumber;
        this.toNumber = toNumber;
        this.callId = callId;
        // With bit 8 clear the signature becomes null, whatever value was passed in.
        if ((seenMask & 8) == 0) {
            this.authSignatureHex = null;
        } else {
            this.authSignatureHex = authSignatureHex;
        }
    }

    /**
     * The argument order differs from the mask constructor: callId comes first. Both numbers must
     * be non-null; the signature may be null.
     */
    public CallRequest(int callId, String fromNumber, String toNumber, String authSignatureHex) {
        Intrinsics.checkNotNullParameter(fromNumber, "fromNumber");
        Intrinsics.checkNotNullParameter(toNumber, "toNumber");
        this.fromNumber = fromNumber;
        this.toNumber = toNumber;
        this.callId = callId;
        this.authSignatureHex = authSignatureHex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallRequest)) {
            return false;
        }
        CallRequest callRequest = (CallRequest) obj;
        if (!Intrinsics.areEqual(this.fromNumber, callRequest.fromNumber) || !Intrinsics.areEqual(this.toNumber, callRequest.toNumber) || this.callId != callRequest.callId || !Intrinsics.areEqual(this.authSignatureHex, callRequest.authSignatureHex)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are combined with the multiplier 31 and null hashes as 0. Example: with
        // fromNumber hashing to 1, toNumber to 2, callId 3 and no signature: (1 * 31 + 2) * 31 =
        // 1023, then (3 + 1023) * 31 = 31806, plus 0.
        int toNumberHash = (this.fromNumber.hashCode() * 31 + this.toNumber.hashCode()) * 31;
        int callIdHash = (Integer.hashCode(this.callId) + toNumberHash) * 31;
        String signature = this.authSignatureHex;
        return callIdHash + (signature == null ? 0 : signature.hashCode());
    }

    @Override
    public final String toString() {
        return "CallRequest(fromNumber=" + this.fromNumber + ", toNumber=" + this.toNumber + ", callId=" + this.callId + ", authSignatureHex=" + this.authSignatureHex + ")";
    }
}
