package app.signaling;

import kotlinx.serialization.KSerializer;

public final class DeclineCallResponseCompanion {
    public final KSerializer<DeclineCallResponse> serializer() {
        // Returns the shared serializer instance, never a new one.
        return DeclineCallResponseSerializer.INSTANCE;
    }
}
