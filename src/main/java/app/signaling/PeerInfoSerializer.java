package app.signaling;

import Z2.D_2;
import Z2.K_2;
import Z2.e0_2;
import Z2.q0_2;
import V2.m_2;
import X2.g_2;
import Y2.b_2;
import b3.r_2;
import kotlin.jvm.internal.Intrinsics;
import w3.e_2;

/**
 * Reads and writes PeerInfo. Fields 0 to 3 are required, and fields 4 to 7 may be absent.
 */
public final class PeerInfoSerializer implements D_2 {
   public static final e0_2 descriptor;
   public static final PeerInfoSerializer instance;

   static {
      PeerInfoSerializer serializer = new PeerInfoSerializer();
      instance = serializer;
      e0_2 desc = new e0_2("dev.dradavan.signaling.PeerInfo", serializer, 8);
      desc.m("callId", false);
      desc.m("address", false);
      desc.m("port", false);
      desc.m("roleNonce", false);
      // true marks the optional fields. The PeerInfo constructor sets them to null when their bit
      // is missing.
      desc.m("localAddress", true);
      desc.m("localPort", true);
      desc.m("fromNumber", true);
      desc.m("authSignatureHex", true);
      descriptor = desc;
   }

   @Override
   public final void a(r_2 encoder, Object value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      PeerInfo self = (PeerInfo)value;
      Intrinsics.checkNotNullParameter(self, "value");
      e0_2 desc = descriptor;
      r_2 output = encoder.a(desc);
      output.m(0, self.callId, desc);
      output.w(desc, 1, self.address);
      output.m(2, self.port, desc);
      output.m(3, self.roleNonce, desc);
      // optional fields are written only when required or not null
      if (output.z(desc) || self.localAddress != null) {
         output.q(desc, 4, q0_2.a, self.localAddress);
      }

      if (output.z(desc) || self.localPort != null) {
         output.q(desc, 5, K_2.a, self.localPort);
      }

      if (output.z(desc) || self.fromNumber != null) {
         output.q(desc, 6, q0_2.a, self.fromNumber);
      }

      if (output.z(desc) || self.authSignatureHex != null) {
         output.q(desc, 7, q0_2.a, self.authSignatureHex);
      }

      output.x(desc);
   }

   @Override
   public final V2.a_2[] b() {
      return new V2.a_2[]{
         K_2.a,
         q0_2.a,
         K_2.a,
         K_2.a,
         e_2.y(q0_2.a),
         e_2.y(K_2.a),
         e_2.y(q0_2.a),
         e_2.y(q0_2.a)
      };
   }

   @Override
   public final Object c(b_2 decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      e0_2 desc = descriptor;
      Y2.a_2 input = decoder.p(desc);
      // bit mask of the fields that were read
      int seen = 0;
      int callId = 0;
      String address = null;
      int port = 0;
      int roleNonce = 0;
      String localAddress = null;
      Integer localPort = null;
      String fromNumber = null;
      String authSignatureHex = null;
      int reading = 1;

      while (reading != 0) {
         int index = input.n(desc);
         switch (index) {
            case -1:
               reading = 0;
               break;
            case 0:
               callId = input.u(desc, 0);
               seen |= 1;
               break;
            case 1:
               address = input.j(desc, 1);
               seen |= 2;
               break;
            case 2:
               port = input.u(desc, 2);
               seen |= 4;
               break;
            case 3:
               roleNonce = input.u(desc, 3);
               seen |= 8;
               break;
            case 4:
               // The value read so far is passed back in, so t also sees any earlier value for
               // this field.
               localAddress = (String)input.t(desc, 4, q0_2.a, localAddress);
               seen |= 16;
               break;
            case 5:
               localPort = (Integer)input.t(desc, 5, K_2.a, localPort);
               seen |= 32;
               break;
            case 6:
               fromNumber = (String)input.t(desc, 6, q0_2.a, fromNumber);
               seen |= 64;
               break;
            case 7:
               authSignatureHex = (String)input.t(desc, 7, q0_2.a, authSignatureHex);
               seen |= 128;
               break;
            // An index outside 0 to 7 throws m_2.
            default:
               throw new m_2(index);
         }
      }

      input.e(desc);
      return new PeerInfo(seen, callId, address, port, roleNonce, localAddress, localPort, fromNumber, authSignatureHex);
   }

   @Override
   public final g_2 d() {
      return descriptor;
   }
}
