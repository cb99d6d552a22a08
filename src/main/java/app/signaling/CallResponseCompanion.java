package app.signaling;

import kotlinx.serialization.KSerializer;

/**
 * Hands out the shared CallResponseSerializer instance that CallResponse.serializer() exposes.
 */
public final class CallResponseCompanion {
    public final KSerializer<CallResponse> serializer() {
        return CallResponseSerializer.INSTANCE;
    }
}
