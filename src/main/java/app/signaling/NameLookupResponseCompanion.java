package app.signaling;

import kotlinx.serialization.KSerializer;

public final class NameLookupResponseCompanion {
    public final KSerializer<NameLookupResponse> serializer() {
        return NameLookupResponseSerializer.INSTANCE;
    }
}
