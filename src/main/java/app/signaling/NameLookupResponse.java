package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

/**
 * phoneNumber may be null when the key is present with a null value.
 */
@Serializable
public final class NameLookupResponse {
    public static final NameLookupResponseCompanion Companion = new NameLookupResponseCompanion();
    public final String phoneNumber;

    /**
     * Throws when the phoneNumber key was missing, even though null is an allowed value.
     */
    public NameLookupResponse(int seenMask, String phoneNumber) {
        // every required property must have been present in the decoded input
        if (1 != (seenMask & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seenMask, 1, NameLookupResponseSerializer.descriptor);
            throw null;
        }
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NameLookupResponse)) {
            return false;
        }
        return Intrinsics.areEqual(this.phoneNumber, ((NameLookupResponse) obj).phoneNumber);
    }

    @Override
    public final int hashCode() {
        String str = this.phoneNumber;
        // A null phoneNumber hashes to 0, consistent with equals treating two nulls as equal.
        if (str == null) {
            return 0;
        }
        return str.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder("NameLookupResponse(phoneNumber=").append(this.phoneNumber).append(")").toString();
    }
}
