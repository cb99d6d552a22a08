package app.signaling;

import kotlinx.serialization.KSerializer;

public final class NameLookupResponseCompanion {
    /**
     * Returns the shared serializer instance, never a new one.
     */
    public final KSerializer<NameLookupResponse> serializer() {
        return NameLookupResponseSerializer.INSTANCE;
    }
}
