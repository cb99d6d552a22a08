package app.signaling;

import Z2.D_2;
import Z2.K_2;
import Z2.P_2;
import Z2.e0_2;
import Z2.f_2;
import Z2.q0_2;
import V2.m_2;
import X2.g_2;
import Y2.b_2;
import b3.r_2;
import kotlin.jvm.internal.Intrinsics;
import w3.e_2;

/**
 * Reads and writes PushCancelPayload. callId (bit 1), cancelled (bit 2) and issuedAtMillis (bit 4)
 * are required. signatureHex (bit 8) may be absent.
 */
public final class PushCancelPayloadSerializer implements D_2 {
   public static final e0_2 descriptor;
   public static final PushCancelPayloadSerializer instance;

   static {
      PushCancelPayloadSerializer serializer = new PushCancelPayloadSerializer();
      instance = serializer;
      e0_2 desc = new e0_2("dev.dradavan.signaling.PushCancelPayload", serializer, 4);
      desc.m("callId", false);
      desc.m("cancelled", false);
      desc.m("issuedAtMillis", false);
      // true marks signatureHex as the only field that may be absent.
      desc.m("signatureHex", true);
      descriptor = desc;
   }

   @Override
   public final void a(r_2 encoder, Object value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      PushCancelPayload self = (PushCancelPayload)value;
      Intrinsics.checkNotNullParameter(self, "value");
      e0_2 desc = descriptor;
      r_2 output = encoder.a(desc);
      output.m(0, self.callId, desc);
      output.c(desc, 1, self.cancelled);
      output.o(desc, 2, self.issuedAtMillis);
      // the optional signature is written only when required or not null
      if (output.z(desc) || self.signatureHex != null) {
         output.q(desc, 3, q0_2.a, self.signatureHex);
      }

      output.x(desc);
   }

   @Override
   public final V2.a_2[] b() {
      // Only the signature serializer is wrapped by e_2.y, because it is the only field that may
      // be null.
      V2.a_2 signatureSerializer = e_2.y(q0_2.a);
      return new V2.a_2[]{K_2.a, f_2.a, P_2.a, signatureSerializer};
   }

   @Override
   public final Object c(b_2 decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      e0_2 desc = descriptor;
      Y2.a_2 input = decoder.p(desc);
      // bit mask of the fields that were read
      int seen = 0;
      int callId = 0;
      boolean cancelled = false;
      long issuedAtMillis = 0L;
      String signatureHex = null;
      int reading = 1;

      while (reading != 0) {
         // Fields may arrive in any order. An index above 3 throws m_2, and -1 ends the loop.
         int index = input.n(desc);
         if (index != -1) {
            if (index != 0) {
               if (index != 1) {
                  if (index != 2) {
                     if (index != 3) {
                        throw new m_2(index);
                     }

                     // The signature read so far is passed back into t.
                     signatureHex = (String)input.t(desc, 3, q0_2.a, signatureHex);
                     // index is reused to carry the new mask, which is copied into seen below.
                     index = seen | 8;
                  } else {
                     issuedAtMillis = input.A(desc, 2);
                     index = seen | 4;
                  }
               } else {
                  cancelled = input.m(desc, 1);
                  index = seen | 2;
               }
            } else {
               callId = input.u(desc, 0);
               index = seen | 1;
            }

            seen = index;
         } else {
            reading = 0;
         }
      }

      input.e(desc);
      // The seen mask goes to the constructor, which decides which fields are required.
      return new PushCancelPayload(seen, callId, cancelled, issuedAtMillis, signatureHex);
   }

   @Override
   public final g_2 d() {
      return descriptor;
   }
}
