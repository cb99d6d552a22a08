/*
 * Immutable reply to a registration, holding a success flag, an optional instance id and an
 * optional error text, compared and hashed over all three. Only the flag is required; the int-mask
 * constructor sets each optional field to null when its bit is clear. The constructor takes
 * instanceId before error, unlike the field declaration order, and the deserializer passes them in
 * that order.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class RegisterResponse {
    public static final RegisterResponseCompanion Companion = new RegisterResponseCompanion();

    /** For Kotlin callers, which name the serializer as RegisterResponse.serializer(). */
    public static KSerializer<RegisterResponse> serializer() {
        return Companion.serializer();
    }

    public final String error;
    public final String instanceId;
    public final boolean ok;

    // seen holds one bit per decoded property; only the first is required
    public RegisterResponse(int seen, String instanceId, String error, boolean ok) {
        // Example: seen = 6 (instanceId and error only) gives 6 & 1 = 0, so the response is
        // rejected for lacking ok.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, RegisterResponseSerializer.descriptor);
            throw null;
        }
        this.ok = ok;
        // A cleared bit discards whatever argument was passed.
        if ((seen & 2) == 0) {
            this.instanceId = null;
        } else {
            this.instanceId = instanceId;
        }
        if ((seen & 4) == 0) {
            this.error = null;
        } else {
            this.error = error;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RegisterResponse)) {
            return false;
        }
        RegisterResponse that = (RegisterResponse) other;
        return this.ok == that.ok &&
            Intrinsics.areEqual(this.instanceId, that.instanceId) &&
            Intrinsics.areEqual(this.error, that.error);
    }

    @Override
    public final int hashCode() {
        // Example: ok true (1231) with both strings null gives 1231 * 31 = 38161, then 38161 * 31
        // = 1182991.
        int okHash = Boolean.hashCode(this.ok) * 31;
        String instanceIdStr = this.instanceId;
        int instanceHash = (okHash + (instanceIdStr == null ? 0 : instanceIdStr.hashCode())) * 31;
        String errorStr = this.error;
        return instanceHash + (errorStr != null ? errorStr.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("RegisterResponse(ok=");
        builder.append(this.ok);
        builder.append(", instanceId=");
        builder.append(this.instanceId);
        builder.append(", error=");
        return builder.append(this.error).append(")").toString();
    }
}
