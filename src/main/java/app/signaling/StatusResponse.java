/*
 * Holds an instance identifier string and a registered count, both required. Equality, hashing and
 * the text form cover both. It is built only through the mask constructor, which
 * StatusResponseSerializer calls.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class StatusResponse {
    public static final StatusResponseCompanion Companion = new StatusResponseCompanion();

    /** For Kotlin callers, which name the serializer as StatusResponse.serializer(). */
    public static KSerializer<StatusResponse> serializer() {
        return Companion.serializer();
    }

    public final String instanceId;
    public final int registeredCount;

    /**
     * Bits 1 and 2 mark instanceId and registeredCount, and both must be set. Example: mask 1
     * gives 1 & 3 = 1, not 3, so the missing-field exception is thrown.
     */
    public StatusResponse(int seenMask, int registeredCount, String instanceId) {
        // every required property must have been present in the decoded input
        if (3 != (seenMask & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 3, StatusResponseSerializer.descriptor);
            throw null;
        }
        this.instanceId = instanceId;
        this.registeredCount = registeredCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatusResponse)) {
            return false;
        }
        StatusResponse statusResponse = (StatusResponse) obj;
        return Intrinsics.areEqual(this.instanceId, statusResponse.instanceId) && this.registeredCount == statusResponse.registeredCount;
    }

    @Override
    public final int hashCode() {
        // Example: an instanceId hashing to 2 and a registeredCount of 5 give 5 + 2 * 31 = 67.
        return Integer.hashCode(this.registeredCount) + (this.instanceId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "StatusResponse(instanceId=" + this.instanceId + ", registeredCount=" + this.registeredCount + ")";
    }
}
