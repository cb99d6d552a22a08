package app.signaling;

import kotlinx.serialization.KSerializer;

/** Kotlin callers reach the serializer as DeclineCallResponse.Companion.serializer(). */
public final class DeclineCallResponseCompanion {
    public final KSerializer<DeclineCallResponse> serializer() {
        return DeclineCallResponseSerializer.INSTANCE;
    }
}
