package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class DeclineCallRequest {
    public static final DeclineCallRequestCompanion Companion = new DeclineCallRequestCompanion();
    public final String authSignatureHex;
    public final int callId;
    public final String fromNumber;

    public DeclineCallRequest(int seenMask, int callId, String fromNumber, String authSignatureHex) {
        if (1 != (seenMask & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 1, DeclineCallRequestSerializer.descriptor);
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

    public DeclineCallRequest(String fromNumber, int callId, String authSignatureHex) {
        this.callId = callId;
        this.fromNumber = fromNumber;
        this.authSignatureHex = authSignatureHex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeclineCallRequest)) {
            return false;
        }
        DeclineCallRequest declineCallRequest = (DeclineCallRequest) obj;
        if (this.callId != declineCallRequest.callId || !Intrinsics.areEqual(this.fromNumber, declineCallRequest.fromNumber) || !Intrinsics.areEqual(this.authSignatureHex, declineCallRequest.authSignatureHex)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int iHashCode = Integer.hashCode(this.callId) * 31;
        String str = this.fromNumber;
        int iHashCode2 = (iHashCode + (str == null ? 0 : str.hashCode())) * 31;
        String signature = this.authSignatureHex;
        return iHashCode2 + (signature != null ? signature.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DeclineCallRequest(callId=");
        sb.append(this.callId);
        sb.append(", fromNumber=");
        sb.append(this.fromNumber);
        sb.append(", authSignatureHex=");
        return sb.append(this.authSignatureHex).append(")").toString();
    }
}
