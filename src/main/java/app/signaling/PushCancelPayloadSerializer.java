/*
 * Encodes and decodes PushCancelPayload with kotlinx.serialization as a four-element structure:
 * callId, cancelled and issuedAtMillis are required, and signatureHex is optional and may be null.
 * serialize writes the three required elements in index order, and the signature only when present
 * or when the encoder asks for defaults. deserialize gathers elements into locals and a bit mask
 * and passes both to the PushCancelPayload constructor.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class PushCancelPayloadSerializer implements GeneratedSerializer {
   public static final PluginGeneratedSerialDescriptor descriptor;
   public static final PushCancelPayloadSerializer instance;

   static {
      PushCancelPayloadSerializer serializer = new PushCancelPayloadSerializer();
      instance = serializer;
      // The count 4 must match the addElement calls below; indices run 0 to 3 in the order added.
      PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.PushCancelPayload", serializer, 4);
      desc.addElement("callId", false);
      desc.addElement("cancelled", false);
      desc.addElement("issuedAtMillis", false);
      // true marks signatureHex as optional; the three elements above are required.
      desc.addElement("signatureHex", true);
      descriptor = desc;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      PushCancelPayload self = (PushCancelPayload)value;
      Intrinsics.checkNotNullParameter(self, "value");
      PluginGeneratedSerialDescriptor desc = descriptor;
      CompositeEncoder output = encoder.beginStructure(desc);
      // The fixed write order matches the element indices 0, 1 and 2.
      output.encodeIntElement(desc, 0, self.callId);
      output.encodeBooleanElement(desc, 1, self.cancelled);
      output.encodeLongElement(desc, 2, self.issuedAtMillis);
      // the optional signature is written only when required or not null
      if (output.shouldEncodeElementDefault(desc, 3) || self.signatureHex != null) {
         output.encodeNullableSerializableElement(desc, 3, StringSerializer.INSTANCE, self.signatureHex);
      }

      output.endStructure(desc);
   }

   @Override
   public final KSerializer[] childSerializers() {
      // Only the signature serializer is wrapped by BuiltinSerializersKt.getNullable, because it is the only field that may
      // be null.
      KSerializer signatureSerializer = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
      // Array position must equal element index, so signatureSerializer sits last at index 3.
      return new KSerializer[]{IntSerializer.INSTANCE, BooleanSerializer.INSTANCE, LongSerializer.INSTANCE, signatureSerializer};
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      PluginGeneratedSerialDescriptor desc = descriptor;
      CompositeDecoder input = decoder.beginStructure(desc);
      // bit mask of the fields that were read
      int seen = 0;
      // Initial values stand in until an element is read; only the mask tells the constructor
      // which of them were actually decoded.
      int callId = 0;
      boolean cancelled = false;
      long issuedAtMillis = 0L;
      String signatureHex = null;
      int reading = 1;

      while (reading != 0) {
         // Fields may arrive in any order. An index above 3 throws UnknownFieldException, and -1 ends the loop.
         int index = input.decodeElementIndex(desc);
         if (index != CompositeDecoder.DECODE_DONE) {
            if (index != 0) {
               if (index != 1) {
                  if (index != 2) {
                     if (index != 3) {
                        throw new UnknownFieldException(index);
                     }

                     // The signature read so far is passed back into decodeNullableSerializableElement.
                     signatureHex = input.decodeNullableSerializableElement(desc, 3, StringSerializer.INSTANCE, signatureHex);
                     // index holds the new mask here; the signature bit is 8, so a payload with
                     // all four elements gives seen 15 and one without the signature gives 7.
                     index = seen | 8;
                  } else {
                     issuedAtMillis = input.decodeLongElement(desc, 2);
                     index = seen | 4;
                  }
               } else {
                  cancelled = input.decodeBooleanElement(desc, 1);
                  index = seen | 2;
               }
            } else {
               callId = input.decodeIntElement(desc, 0);
               index = seen | 1;
            }

            // A repeated element sets its bit again without change, and the later read replaces
            // the local.
            seen = index;
         } else {
            reading = 0;
         }
      }

      // Runs only after DECODE_DONE; when UnknownFieldException is thrown, endStructure is
      // skipped.
      input.endStructure(desc);
      return new PushCancelPayload(seen, callId, cancelled, issuedAtMillis, signatureHex);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }
}
