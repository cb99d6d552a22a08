package app.signaling;

import java.util.Objects;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

/** The /cancel reply: ok, plus the server's reason when ok is false (absent means null). */
@Serializable
public final class CancelCallResponse {
    public static final CancelCallResponseCompanion Companion = new CancelCallResponseCompanion();

    /** For Kotlin callers, which name the serializer as CancelCallResponse.serializer(). */
    public static KSerializer<CancelCallResponse> serializer() {
        return Companion.serializer();
    }

    public final boolean ok;
    public final String error;

    /** Decoding form: seen bit 1 is ok (required), bit 2 is error. */
    public CancelCallResponse(int seen, boolean ok, String error) {
        if ((seen & 1) == 0) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, CancelCallResponseSerializer.descriptor);
        }
        this.ok = ok;
        this.error = (seen & 2) != 0 ? error : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CancelCallResponse && ok == ((CancelCallResponse) other).ok && Objects.equals(error, ((CancelCallResponse) other).error);
    }

    @Override
    public int hashCode() {
        return 31 * Boolean.hashCode(ok) + Objects.hashCode(error);
    }

    @Override
    public String toString() {
        return "CancelCallResponse(ok=" + ok + ", error=" + error + ")";
    }
}
