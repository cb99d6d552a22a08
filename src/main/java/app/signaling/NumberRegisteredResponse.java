package app.signaling;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class NumberRegisteredResponse {
   public static final NumberRegisteredResponseCompanion Companion = new NumberRegisteredResponseCompanion();

   /** For Kotlin callers, which name the serializer as NumberRegisteredResponse.serializer(). */
   public static KSerializer<NumberRegisteredResponse> serializer() {
      return Companion.serializer();
   }

   public final boolean registered;

   /**
    * The seen mask must have bit 1 set, meaning registered was read. With seen 0, PluginExceptionsKt.throwMissingFieldException is called
    * and the object is never built.
    */
   public NumberRegisteredResponse(int seen, boolean registered) {
      if (1 != (seen & 1)) {
         PluginExceptionsKt.throwMissingFieldException(seen, 1, NumberRegisteredResponseSerializer.descriptor);
         throw null;
      } else {
         this.registered = registered;
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof NumberRegisteredResponse)) {
         return false;
      } else {
         NumberRegisteredResponse response = (NumberRegisteredResponse)other;
         return this.registered == response.registered;
      }
   }

   @Override
   public final int hashCode() {
      // Only registered takes part in equality and hashing.
      return Boolean.hashCode(this.registered);
   }

   @Override
   public final String toString() {
      return "NumberRegisteredResponse(registered=" + this.registered + ")";
   }
}
