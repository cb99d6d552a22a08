/*
 * Hands out the single shared NumberRegisteredResponseSerializer instance as
 * NumberRegisteredResponse's serializer.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class NumberRegisteredResponseCompanion {
   public final KSerializer<NumberRegisteredResponse> serializer() {
      return NumberRegisteredResponseSerializer.instance;
   }
}
