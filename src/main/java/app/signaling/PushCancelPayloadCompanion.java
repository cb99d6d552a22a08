package app.signaling;

/**
 * Returns the serializer instance that PushCancelPayloadSerializer creates when it loads.
 */
public final class PushCancelPayloadCompanion {
   public final V2.a_2 serializer() {
      return PushCancelPayloadSerializer.instance;
   }
}
