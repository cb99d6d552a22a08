package app.signaling;

import kotlinx.serialization.KSerializer;

/** Kotlin callers reach the serializer as CancelCallResponse.Companion.serializer(). */
public final class CancelCallResponseCompanion {
    public final KSerializer<CancelCallResponse> serializer() {
        return CancelCallResponseSerializer.INSTANCE;
    }
}
