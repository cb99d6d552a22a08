package app.signaling;

import kotlinx.serialization.KSerializer;

/**
 * Returns the shared ReverseNameLookupResponseSerializer instance, which
 * ReverseNameLookupResponse.serializer() exposes to callers.
 */
public final class ReverseNameLookupResponseCompanion {
    public final KSerializer<ReverseNameLookupResponse> serializer() {
        return ReverseNameLookupResponseSerializer.INSTANCE;
    }
}
