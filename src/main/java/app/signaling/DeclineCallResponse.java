package app.signaling;

import java.util.Objects;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

/** The /decline reply: ok, plus the server's reason when ok is false (absent means null). */
@Serializable
public final class DeclineCallResponse {
    public static final DeclineCallResponseCompanion Companion = new DeclineCallResponseCompanion();

    /** For Kotlin callers, which name the serializer as DeclineCallResponse.serializer(). */
    public static KSerializer<DeclineCallResponse> serializer() {
        return Companion.serializer();
    }

    public final boolean ok;
    public final String error;

    /** Decoding form: seen bit 1 is ok (required), bit 2 is error. */
    public DeclineCallResponse(int seen, boolean ok, String error) {
        if ((seen & 1) == 0) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, DeclineCallResponseSerializer.descriptor);
        }
        this.ok = ok;
        this.error = (seen & 2) != 0 ? error : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeclineCallResponse && ok == ((DeclineCallResponse) other).ok && Objects.equals(error, ((DeclineCallResponse) other).error);
    }

    @Override
    public int hashCode() {
        return 31 * Boolean.hashCode(ok) + Objects.hashCode(error);
    }

    @Override
    public String toString() {
        return "DeclineCallResponse(ok=" + ok + ", error=" + error + ")";
    }
}
