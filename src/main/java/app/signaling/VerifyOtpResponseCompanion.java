package app.signaling;

import kotlinx.serialization.KSerializer;

public final class VerifyOtpResponseCompanion {
    public final KSerializer<VerifyOtpResponse> serializer() {
        return VerifyOtpResponseSerializer.INSTANCE;
    }
}
