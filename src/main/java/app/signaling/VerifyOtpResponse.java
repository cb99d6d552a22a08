package app.signaling;

import java.util.Objects;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

/** The /verify-otp reply: ok, plus the server's reason when ok is false (absent means null). */
@Serializable
public final class VerifyOtpResponse {
    public static final VerifyOtpResponseCompanion Companion = new VerifyOtpResponseCompanion();

    /** For Kotlin callers, which name the serializer as VerifyOtpResponse.serializer(). */
    public static KSerializer<VerifyOtpResponse> serializer() {
        return Companion.serializer();
    }

    public final boolean ok;
    public final String error;

    /** Decoding form: seen bit 1 is ok (required), bit 2 is error. */
    public VerifyOtpResponse(int seen, boolean ok, String error) {
        if ((seen & 1) == 0) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, VerifyOtpResponseSerializer.descriptor);
        }
        this.ok = ok;
        this.error = (seen & 2) != 0 ? error : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VerifyOtpResponse && ok == ((VerifyOtpResponse) other).ok && Objects.equals(error, ((VerifyOtpResponse) other).error);
    }

    @Override
    public int hashCode() {
        return 31 * Boolean.hashCode(ok) + Objects.hashCode(error);
    }

    @Override
    public String toString() {
        return "VerifyOtpResponse(ok=" + ok + ", error=" + error + ")";
    }
}
