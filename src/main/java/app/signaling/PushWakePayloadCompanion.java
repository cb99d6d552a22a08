/*
 * Returns the shared PushWakePayloadSerializer singleton, so every caller uses one serializer
 * instance.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class PushWakePayloadCompanion {
    public final KSerializer<PushWakePayload> serializer() {
        return PushWakePayloadSerializer.INSTANCE;
    }
}
