package app.signaling;

import kotlinx.serialization.KSerializer;

public final class VerifyOtpResponseCompanion {
    public final KSerializer<VerifyOtpResponse> serializer() {
        // Returns the shared serializer instance, never a new one.
        return VerifyOtpResponseSerializer.INSTANCE;
    }
}
