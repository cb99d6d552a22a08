package app.signaling;

/**
 * Returns the serializer instance that NumberRegisteredResponseSerializer creates when it loads.
 */
public final class NumberRegisteredResponseCompanion {
   public final V2.a_2 serializer() {
      return NumberRegisteredResponseSerializer.instance;
   }
}
