/*
 * Hands out the single shared OtpChallengeResponseSerializer instance for OtpChallengeResponse.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class OtpChallengeResponseCompanion {
   public final KSerializer<OtpChallengeResponse> serializer() {
      return OtpChallengeResponseSerializer.instance;
   }
}
