package app.signaling;

import Z2.D_2;
import Z2.K_2;
import Z2.P_2;
import Z2.e0_2;
import Z2.q0_2;
import V2.m_2;
import X2.g_2;
import Y2.b_2;
import b3.r_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reads and writes OtpChallengeResponse, which has three required fields: challenge (bit 1), bits
 * (bit 2) and expiresAtMillis (bit 4).
 */
public final class OtpChallengeResponseSerializer implements D_2 {
   public static final e0_2 descriptor;
   public static final OtpChallengeResponseSerializer instance;

   static {
      OtpChallengeResponseSerializer serializer = new OtpChallengeResponseSerializer();
      instance = serializer;
      e0_2 desc = new e0_2("dev.dradavan.signaling.OtpChallengeResponse", serializer, 3);
      desc.m("challenge", false);
      desc.m("bits", false);
      desc.m("expiresAtMillis", false);
      descriptor = desc;
   }

   @Override
   public final void a(r_2 encoder, Object value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      OtpChallengeResponse self = (OtpChallengeResponse)value;
      Intrinsics.checkNotNullParameter(self, "value");
      e0_2 desc = descriptor;
      r_2 output = encoder.a(desc);
      output.w(desc, 0, self.challenge);
      // Here the index comes first and the descriptor last, unlike the calls on either side.
      output.m(1, self.bits, desc);
      output.o(desc, 2, self.expiresAtMillis);
      output.x(desc);
   }

   @Override
   public final V2.a_2[] b() {
      // Serializers in field index order: challenge, bits, expiresAtMillis.
      return new V2.a_2[]{q0_2.a, K_2.a, P_2.a};
   }

   @Override
   public final Object c(b_2 decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      e0_2 desc = descriptor;
      Y2.a_2 input = decoder.p(desc);
      // bit mask of the fields that were read
      int seen = 0;
      String challenge = null;
      int bits = 0;
      long expiresAtMillis = 0L;
      int reading = 1;

      while (reading != 0) {
         // Fields may arrive in any order. An index above 2 throws m_2, and -1 ends the loop.
         int index = input.n(desc);
         if (index != -1) {
            if (index != 0) {
               if (index != 1) {
                  if (index != 2) {
                     throw new m_2(index);
                  }

                  expiresAtMillis = input.A(desc, 2);
                  // index is reused to carry the new mask, which is copied into seen below.
                  index = seen | 4;
               } else {
                  bits = input.u(desc, 1);
                  index = seen | 2;
               }
            } else {
               challenge = input.j(desc, 0);
               index = seen | 1;
            }

            seen = index;
         } else {
            reading = 0;
         }
      }

      input.e(desc);
      // If a field is missing, for example seen = 3 without expiresAtMillis, the constructor
      // rejects the object.
      return new OtpChallengeResponse(seen, bits, expiresAtMillis, challenge);
   }

   @Override
   public final g_2 d() {
      return descriptor;
   }
}
