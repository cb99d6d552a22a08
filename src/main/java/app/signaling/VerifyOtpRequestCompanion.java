package app.signaling;

import kotlinx.serialization.KSerializer;

/**
 * Returns the shared VerifyOtpRequestSerializer instance, which VerifyOtpRequest.serializer()
 * exposes to callers.
 */
public final class VerifyOtpRequestCompanion {
    public final KSerializer<VerifyOtpRequest> serializer() {
        return VerifyOtpRequestSerializer.INSTANCE;
    }
}
