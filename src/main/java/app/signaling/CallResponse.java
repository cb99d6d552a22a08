/*
 * Holds a required boolean ok flag and an optional error string. Equality, hashing and the text
 * form cover both. Its only constructor is the decoding one, which CallResponseSerializer calls
 * with a mask of the properties it read.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class CallResponse {
    public static final CallResponseCompanion Companion = new CallResponseCompanion();

    /** For Kotlin callers, which name the serializer as CallResponse.serializer(). */
    public static KSerializer<CallResponse> serializer() {
        return Companion.serializer();
    }

    public final String error;
    public final boolean ok;

    /**
     * The parameter order is error, mask, ok. Bit 1 is ok and is required; bit 2 is error.
     * Example: mask 2 (only error present) gives 2 & 1 = 0, so the missing-field exception is
     * thrown.
     */
    public CallResponse(String error, int seenMask, boolean ok) {
        // every required property must have been present in the decoded input
        if (1 != (seenMask & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 1, CallResponseSerializer.descriptor);
            throw null;
        }
        this.ok = ok;
        if ((seenMask & 2) == 0) {
            this.error = null;
        } else {
            this.error = error;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallResponse)) {
            return false;
        }
        CallResponse callResponse = (CallResponse) obj;
        if (this.ok != callResponse.ok || !Intrinsics.areEqual(this.error, callResponse.error)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: ok true with a null error gives Boolean.hashCode(true) * 31 + 0 = 1231 * 31 =
        // 38161.
        int okHash = Boolean.hashCode(this.ok) * 31;
        String error = this.error;
        return okHash + (error == null ? 0 : error.hashCode());
    }

    @Override
    public final String toString() {
        return "CallResponse(ok=" + this.ok + ", error=" + this.error + ")";
    }
}
