package app.signaling;

import Z2.D_2;
import Z2.e0_2;
import Z2.f_2;
import V2.m_2;
import X2.g_2;
import Y2.b_2;
import b3.r_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reads and writes NumberRegisteredResponse, which has a single field, registered, at index 0.
 */
public final class NumberRegisteredResponseSerializer implements D_2 {
   public static final e0_2 descriptor;
   public static final NumberRegisteredResponseSerializer instance;

   static {
      NumberRegisteredResponseSerializer serializer = new NumberRegisteredResponseSerializer();
      instance = serializer;
      e0_2 desc = new e0_2("dev.dradavan.signaling.NumberRegisteredResponse", serializer, 1);
      // The false argument marks the field as required. The constructor then demands bit 1 of the
      // seen mask.
      desc.m("registered", false);
      descriptor = desc;
   }

   @Override
   public final void a(r_2 encoder, Object value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      NumberRegisteredResponse self = (NumberRegisteredResponse)value;
      Intrinsics.checkNotNullParameter(self, "value");
      e0_2 desc = descriptor;
      // Opens the structure, writes field 0, then closes it with x.
      r_2 output = encoder.a(desc);
      output.c(desc, 0, self.registered);
      output.x(desc);
   }

   @Override
   public final V2.a_2[] b() {
      return new V2.a_2[]{f_2.a};
   }

   @Override
   public final Object c(b_2 decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      e0_2 desc = descriptor;
      Y2.a_2 input = decoder.p(desc);
      // bit mask of the fields that were read
      int seen = 0;
      boolean registered = false;
      int reading = 1;

      while (reading != 0) {
         // Index -1 ends the loop. Any index other than 0 throws m_2.
         int index = input.n(desc);
         if (index != -1) {
            if (index != 0) {
               throw new m_2(index);
            }

            registered = input.m(desc, 0);
            // The "| 0" adds nothing. Reading the field sets bit 1.
            seen = seen | 1 | 0;
         } else {
            reading = 0;
         }
      }

      input.e(desc);
      return new NumberRegisteredResponse(seen, registered);
   }

   @Override
   public final g_2 d() {
      return descriptor;
   }
}
