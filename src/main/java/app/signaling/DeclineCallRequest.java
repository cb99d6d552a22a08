package app.signaling;

import java.util.Objects;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

/** The /decline body: the call being refused, the caller's number and the callee's call-auth signature. */
@Serializable
public final class DeclineCallRequest {
    public static final DeclineCallRequestCompanion Companion = new DeclineCallRequestCompanion();

    /** For Kotlin callers, which name the serializer as DeclineCallRequest.serializer(). */
    public static KSerializer<DeclineCallRequest> serializer() {
        return Companion.serializer();
    }

    public final int callId;
    public final String fromNumber;
    public final String authSignatureHex;

    /** Decoding form: callId (seen bit 1) is required; fromNumber (2) and authSignatureHex (4) may be absent. */
    public DeclineCallRequest(int seen, int callId, String fromNumber, String authSignatureHex) {
        if ((seen & 1) == 0) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, DeclineCallRequestSerializer.descriptor);
        }
        this.callId = callId;
        this.fromNumber = (seen & 2) != 0 ? fromNumber : null;
        this.authSignatureHex = (seen & 4) != 0 ? authSignatureHex : null;
    }

    /** Same argument order as CancelCallRequest's. */
    public DeclineCallRequest(String fromNumber, int callId, String authSignatureHex) {
        this.callId = callId;
        this.fromNumber = fromNumber;
        this.authSignatureHex = authSignatureHex;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DeclineCallRequest)) {
            return false;
        }
        DeclineCallRequest that = (DeclineCallRequest) other;
        return callId == that.callId && Objects.equals(fromNumber, that.fromNumber)
                && Objects.equals(authSignatureHex, that.authSignatureHex);
    }

    @Override
    public int hashCode() {
        return (31 * Integer.hashCode(callId) + Objects.hashCode(fromNumber)) * 31 + Objects.hashCode(authSignatureHex);
    }

    @Override
    public String toString() {
        return "DeclineCallRequest(callId=" + callId + ", fromNumber=" + fromNumber + ", authSignatureHex=" + authSignatureHex + ")";
    }
}
