/*
 * Immutable registration message with a phone number, a push endpoint and an optional display
 * name, with equality and hashing over all three. It has two constructors. The int-mask one is
 * used when decoding; it requires bits 1 and 2 and nulls the name when bit 4 is clear. The direct
 * one serves code that builds a request itself and rejects a null number or endpoint.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class RegisterRequest {
    public static final RegisterRequestCompanion Companion = new RegisterRequestCompanion();

    /** For Kotlin callers, which name the serializer as RegisterRequest.serializer(). */
    public static KSerializer<RegisterRequest> serializer() {
        return Companion.serializer();
    }

    public final String displayName;
    public final String phoneNumber;
    public final String pushEndpoint;

    // seen holds one bit per decoded property; the first two are required
    public RegisterRequest(int seen, String phoneNumber, String pushEndpoint, String displayName) {
        // Example: seen = 4 (only displayName) gives 4 & 3 = 0, so construction throws for the
        // missing number and endpoint.
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, RegisterRequestSerializer.descriptor);
            throw null;
        }
        this.phoneNumber = phoneNumber;
        this.pushEndpoint = pushEndpoint;
        if ((seen & 4) == 0) {
            this.displayName = null;
        } else {
            this.displayName = displayName;
        }
    }

    public RegisterRequest(String phoneNumber, String pushEndpoint, String displayName) {
        // Null checks run before any field is assigned, and displayName may be null.
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(pushEndpoint, "pushEndpoint");
        this.phoneNumber = phoneNumber;
        this.pushEndpoint = pushEndpoint;
        this.displayName = displayName;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RegisterRequest)) {
            return false;
        }
        RegisterRequest that = (RegisterRequest) other;
        return Intrinsics.areEqual(this.phoneNumber, that.phoneNumber) &&
            Intrinsics.areEqual(this.pushEndpoint, that.pushEndpoint) &&
            Intrinsics.areEqual(this.displayName, that.displayName);
    }

    @Override
    public final int hashCode() {
        // Example: with no display name the result is (phoneNumber.hashCode() * 31 +
        // pushEndpoint.hashCode()) * 31 + 0.
        int phoneNumberHash = (this.phoneNumber.hashCode() * 31 + this.pushEndpoint.hashCode()) * 31;
        String name = this.displayName;
        return phoneNumberHash + (name == null ? 0 : name.hashCode());
    }

    @Override
    public final String toString() {
        // Fields appear in constructor order, not in their declaration order.
        StringBuilder builder = new StringBuilder("RegisterRequest(phoneNumber=");
        builder.append(this.phoneNumber);
        builder.append(", pushEndpoint=");
        builder.append(this.pushEndpoint);
        builder.append(", displayName=");
        return builder.append(this.displayName).append(")").toString();
    }
}
