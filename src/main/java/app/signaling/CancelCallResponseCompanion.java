package app.signaling;

import kotlinx.serialization.KSerializer;

public final class CancelCallResponseCompanion {
    public final KSerializer<CancelCallResponse> serializer() {
        return CancelCallResponseSerializer.INSTANCE;
    }
}
