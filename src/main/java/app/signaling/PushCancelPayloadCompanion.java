/*
 * Returns the single shared PushCancelPayloadSerializer instance as PushCancelPayload's
 * serializer.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class PushCancelPayloadCompanion {
   public final KSerializer<PushCancelPayload> serializer() {
      return PushCancelPayloadSerializer.instance;
   }
}
