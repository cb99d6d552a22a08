package app.signaling;

import kotlinx.serialization.KSerializer;

public final class DeclineCallRequestCompanion {
    public final KSerializer<DeclineCallRequest> serializer() {
        // Returns the shared serializer instance, never a new one.
        return DeclineCallRequestSerializer.INSTANCE;
    }
}
