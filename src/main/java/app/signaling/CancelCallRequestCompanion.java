package app.signaling;

import kotlinx.serialization.KSerializer;

/**
 * Returns the shared CancelCallRequestSerializer instance, which CancelCallRequest.serializer()
 * exposes to callers.
 */
public final class CancelCallRequestCompanion {
    public final KSerializer<CancelCallRequest> serializer() {
        return CancelCallRequestSerializer.INSTANCE;
    }
}
