/*
 * Writes and reads OtpChallengeResponse as a three-element structure with kotlinx.serialization.
 * serialize always writes challenge, bits and expiresAtMillis as elements 0, 1 and 2. deserialize
 * sets one bit per element read in a mask and passes the mask to the OtpChallengeResponse
 * constructor, which throws unless all three bits are set.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class OtpChallengeResponseSerializer implements GeneratedSerializer {
   public static final PluginGeneratedSerialDescriptor descriptor;
   public static final OtpChallengeResponseSerializer instance;

   static {
      OtpChallengeResponseSerializer serializer = new OtpChallengeResponseSerializer();
      instance = serializer;
      // The count 3 must equal the number of addElement calls, and element indices follow the
      // order of those calls.
      PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.OtpChallengeResponse", serializer, 3);
      // Each false marks a required element, matching the constructor's check for mask 7.
      desc.addElement("challenge", false);
      desc.addElement("bits", false);
      desc.addElement("expiresAtMillis", false);
      descriptor = desc;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      OtpChallengeResponse self = (OtpChallengeResponse)value;
      Intrinsics.checkNotNullParameter(self, "value");
      PluginGeneratedSerialDescriptor desc = descriptor;
      CompositeEncoder output = encoder.beginStructure(desc);
      output.encodeStringElement(desc, 0, self.challenge);
      output.encodeIntElement(desc, 1, self.bits);
      output.encodeLongElement(desc, 2, self.expiresAtMillis);
      output.endStructure(desc);
   }

   @Override
   public final KSerializer[] childSerializers() {
      // Entries follow element order: index 0 string, 1 int, 2 long.
      return new KSerializer[]{StringSerializer.INSTANCE, IntSerializer.INSTANCE, LongSerializer.INSTANCE};
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      PluginGeneratedSerialDescriptor desc = descriptor;
      CompositeDecoder input = decoder.beginStructure(desc);
      // bit mask of the fields that were read
      int seen = 0;
      // These defaults are placeholders; a field left unread keeps its bit clear and the
      // constructor throws.
      String challenge = null;
      int bits = 0;
      long expiresAtMillis = 0L;
      int reading = 1;

      while (reading != 0) {
         // Fields may arrive in any order. An index above 2 throws UnknownFieldException, and -1 ends the loop.
         int index = input.decodeElementIndex(desc);
         if (index != CompositeDecoder.DECODE_DONE) {
            if (index != 0) {
               if (index != 1) {
                  if (index != 2) {
                     throw new UnknownFieldException(index);
                  }

                  expiresAtMillis = input.decodeLongElement(desc, 2);
                  // index is reused to carry the updated mask; reading challenge, then
                  // expiresAtMillis gives seen 1, then 5, and without bits the constructor rejects
                  // 5.
                  index = seen | 4;
               } else {
                  bits = input.decodeIntElement(desc, 1);
                  index = seen | 2;
               }
            } else {
               challenge = input.decodeStringElement(desc, 0);
               index = seen | 1;
            }

            // A repeated element sets the same bit again, so the later value wins and the mask is
            // unchanged.
            seen = index;
         } else {
            reading = 0;
         }
      }

      input.endStructure(desc);
      return new OtpChallengeResponse(seen, bits, expiresAtMillis, challenge);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }
}
