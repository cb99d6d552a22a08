package app.signaling;

import kotlinx.serialization.KSerializer;

public final class DeclineCallResponseCompanion {
    public final KSerializer<DeclineCallResponse> serializer() {
        return DeclineCallResponseSerializer.INSTANCE;
    }
}
