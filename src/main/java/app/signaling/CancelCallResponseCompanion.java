package app.signaling;

import kotlinx.serialization.KSerializer;

public final class CancelCallResponseCompanion {
    public final KSerializer<CancelCallResponse> serializer() {
        // Returns the shared serializer instance, never a new one.
        return CancelCallResponseSerializer.INSTANCE;
    }
}
