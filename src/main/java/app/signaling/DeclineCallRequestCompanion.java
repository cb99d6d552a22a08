package app.signaling;

import kotlinx.serialization.KSerializer;

/** Kotlin callers reach the serializer as DeclineCallRequest.Companion.serializer(). */
public final class DeclineCallRequestCompanion {
    public final KSerializer<DeclineCallRequest> serializer() {
        return DeclineCallRequestSerializer.INSTANCE;
    }
}
