package app.signaling;

import kotlinx.serialization.KSerializer;

/**
 * Returns the shared StatusResponseSerializer instance that StatusResponse.serializer() exposes.
 */
public final class StatusResponseCompanion {
    public final KSerializer<StatusResponse> serializer() {
        return StatusResponseSerializer.INSTANCE;
    }
}
