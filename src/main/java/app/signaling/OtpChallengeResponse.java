/*
 * Holds a challenge string, an int bits value and an expiry time in milliseconds, decoded through
 * OtpChallengeResponseSerializer via the seen-mask constructor. Equality compares all three
 * fields, and hashCode combines them in the same order.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class OtpChallengeResponse {
   public static final OtpChallengeResponseCompanion Companion = new OtpChallengeResponseCompanion();

   /** For Kotlin callers, which name the serializer as OtpChallengeResponse.serializer(). */
   public static KSerializer<OtpChallengeResponse> serializer() {
      return Companion.serializer();
   }

   public final String challenge;
   public final int bits;
   public final long expiresAtMillis;

   /**
    * All three fields are required, so seen must contain 7 (1|2|4). For example, seen = 5 lacks
    * bits and reaches PluginExceptionsKt.throwMissingFieldException.
    */
   public OtpChallengeResponse(int seen, int bits, long expiresAtMillis, String challenge) {
      if (7 != (seen & 7)) {
         PluginExceptionsKt.throwMissingFieldException(seen, 7, OtpChallengeResponseSerializer.descriptor);
         // throwMissingFieldException always throws, so this statement is never reached; it ends
         // the path so the final fields need no assignment here.
         throw null;
      } else {
         this.challenge = challenge;
         this.bits = bits;
         this.expiresAtMillis = expiresAtMillis;
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof OtpChallengeResponse)) {
         return false;
      } else {
         OtpChallengeResponse response = (OtpChallengeResponse)other;
         // Intrinsics.areEqual compares with equals and treats two nulls as equal.
         if (!Intrinsics.areEqual(this.challenge, response.challenge)) {
            return false;
         } else if (this.bits != response.bits) {
            return false;
         } else {
            return this.expiresAtMillis == response.expiresAtMillis;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Computes (challenge.hashCode() * 31 + bits) * 31 + Long.hashCode(expiresAtMillis); for
      // challenge "a" (97), bits 20 and expiresAtMillis 5 that is (3007 + 20) * 31 + 5 = 93842.
      return Long.hashCode(this.expiresAtMillis)
            + (Integer.hashCode(this.bits) + this.challenge.hashCode() * 31) * 31;
   }

   @Override
   public final String toString() {
      return "OtpChallengeResponse(challenge=" + this.challenge + ", bits=" + this.bits + ", expiresAtMillis=" + this.expiresAtMillis + ")";
   }
}
