/*
 * Wraps a single display name that may be null; equality, hashing and the text form depend on it
 * alone. The mask constructor used by ReverseNameLookupResponseSerializer requires the name
 * element to be present in the input, even when its value is null.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class ReverseNameLookupResponse {
    public static final ReverseNameLookupResponseCompanion Companion = new ReverseNameLookupResponseCompanion();

    /** For Kotlin callers, which name the serializer as ReverseNameLookupResponse.serializer(). */
    public static KSerializer<ReverseNameLookupResponse> serializer() {
        return Companion.serializer();
    }

    public final String displayName;

    /**
     * Bit 1 marks displayName as read. A payload without the element fails here, while an explicit
     * null passes and is stored.
     */
    public ReverseNameLookupResponse(int seenMask, String displayName) {
        // every required property must have been present in the decoded input
        if (1 != (seenMask & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 1, ReverseNameLookupResponseSerializer.descriptor);
            throw null;
        }
        this.displayName = displayName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReverseNameLookupResponse)) {
            return false;
        }
        return Intrinsics.areEqual(this.displayName, ((ReverseNameLookupResponse) obj).displayName);
    }

    @Override
    public final int hashCode() {
        String displayName = this.displayName;
        // A null name hashes to 0, the same treatment the other types give nulls.
        if (displayName == null) {
            return 0;
        }
        return displayName.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder("ReverseNameLookupResponse(displayName=").append(this.displayName).append(")").toString();
    }
}
