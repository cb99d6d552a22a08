package app.signaling;

import kotlinx.serialization.KSerializer;

public final class DeclineCallRequestCompanion {
    public final KSerializer<DeclineCallRequest> serializer() {
        return DeclineCallRequestSerializer.INSTANCE;
    }
}
