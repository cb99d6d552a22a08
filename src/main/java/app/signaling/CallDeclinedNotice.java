/*
 * Holds one required boolean that is read from or written to a serialized message, with equality
 * and hashing based only on that flag. The int-mask constructor is the one the deserializer calls,
 * so every decoded notice carries a flag that was actually present in the input.
 */
package app.signaling;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class CallDeclinedNotice {
    public static final CallDeclinedNoticeCompanion Companion = new CallDeclinedNoticeCompanion();
    public final boolean declined;

    // seen holds one bit per decoded property; the only one is required
    public CallDeclinedNotice(int seen, boolean declined) {
        // Example: seen = 0 (element absent) gives 0 & 1 = 0, so construction fails, while seen =
        // 1 passes. The helper throws, and throw null only closes the branch for Java's flow
        // analysis.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, CallDeclinedNoticeSerializer.descriptor);
            throw null;
        }
        this.declined = declined;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CallDeclinedNotice)) {
            return false;
        }
        CallDeclinedNotice that = (CallDeclinedNotice) other;
        return this.declined == that.declined;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        return Boolean.hashCode(this.declined);
    }

    @Override
    public final String toString() {
        return "CallDeclinedNotice(declined=" + this.declined + ")";
    }
}
