package app.signaling;

import kotlinx.serialization.KSerializer;

/** Kotlin callers reach the serializer as VerifyOtpResponse.Companion.serializer(). */
public final class VerifyOtpResponseCompanion {
    public final KSerializer<VerifyOtpResponse> serializer() {
        return VerifyOtpResponseSerializer.INSTANCE;
    }
}
