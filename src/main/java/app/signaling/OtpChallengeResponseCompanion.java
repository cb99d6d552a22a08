package app.signaling;

/**
 * Returns the serializer instance that OtpChallengeResponseSerializer creates when it loads.
 */
public final class OtpChallengeResponseCompanion {
   public final V2.a_2 serializer() {
      return OtpChallengeResponseSerializer.instance;
   }
}
