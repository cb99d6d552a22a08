/*
 * Encodes and decodes PeerInfo with kotlinx.serialization as an eight-element structure. Elements
 * 0 to 3 are required and always written; elements 4 to 7 may be null and are written only when
 * the encoder asks for defaults or the value is present. deserialize reads elements in whatever
 * order the decoder gives, sets one bit per element in a mask, and hands the values and the mask
 * to PeerInfo's mask constructor, which enforces the required fields and nulls any optional field
 * not read.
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
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class PeerInfoSerializer implements GeneratedSerializer {
   public static final PluginGeneratedSerialDescriptor descriptor;
   public static final PeerInfoSerializer instance;

   static {
      PeerInfoSerializer serializer = new PeerInfoSerializer();
      instance = serializer;
      // The count 8 must match the eight addElement calls; an element's index is its position in
      // this list, from callId at 0 to authSignatureHex at 7.
      PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.PeerInfo", serializer, 8);
      desc.addElement("callId", false);
      desc.addElement("address", false);
      desc.addElement("port", false);
      desc.addElement("roleNonce", false);
      // true marks localAddress and the three elements after it as optional, so input without them
      // still decodes.
      desc.addElement("localAddress", true);
      desc.addElement("localPort", true);
      desc.addElement("fromNumber", true);
      desc.addElement("authSignatureHex", true);
      descriptor = desc;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      PeerInfo self = (PeerInfo)value;
      Intrinsics.checkNotNullParameter(self, "value");
      PluginGeneratedSerialDescriptor desc = descriptor;
      CompositeEncoder output = encoder.beginStructure(desc);
      // Required elements are written unconditionally in index order.
      output.encodeIntElement(desc, 0, self.callId);
      output.encodeStringElement(desc, 1, self.address);
      output.encodeIntElement(desc, 2, self.port);
      output.encodeIntElement(desc, 3, self.roleNonce);
      // optional fields are written only when required or not null
      if (output.shouldEncodeElementDefault(desc, 4) || self.localAddress != null) {
         // With localAddress null and no defaults requested, element 4 is left out, and decoding
         // yields null again because bit 16 stays clear.
         output.encodeNullableSerializableElement(desc, 4, StringSerializer.INSTANCE, self.localAddress);
      }

      if (output.shouldEncodeElementDefault(desc, 5) || self.localPort != null) {
         output.encodeNullableSerializableElement(desc, 5, IntSerializer.INSTANCE, self.localPort);
      }

      if (output.shouldEncodeElementDefault(desc, 6) || self.fromNumber != null) {
         output.encodeNullableSerializableElement(desc, 6, StringSerializer.INSTANCE, self.fromNumber);
      }

      if (output.shouldEncodeElementDefault(desc, 7) || self.authSignatureHex != null) {
         output.encodeNullableSerializableElement(desc, 7, StringSerializer.INSTANCE, self.authSignatureHex);
      }

      output.endStructure(desc);
   }

   @Override
   public final KSerializer[] childSerializers() {
      // Entries follow element indices 0 to 7; getNullable wraps the serializers of the four
      // optional elements so they accept null.
      return new KSerializer[]{
         IntSerializer.INSTANCE,
         StringSerializer.INSTANCE,
         IntSerializer.INSTANCE,
         IntSerializer.INSTANCE,
         BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE),
         BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE),
         BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE),
         BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)
      };
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      PluginGeneratedSerialDescriptor desc = descriptor;
      CompositeDecoder input = decoder.beginStructure(desc);
      // bit mask of the fields that were read
      int seen = 0;
      // Defaults are placeholders: a missing required element leaves its bit clear and the
      // constructor throws, and a missing optional one becomes null there.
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
         int index = input.decodeElementIndex(desc);
         switch (index) {
            // DECODE_DONE is -1 and stops the loop; it is the only exit other than an exception.
            case CompositeDecoder.DECODE_DONE:
               reading = 0;
               break;
            case 0:
               callId = input.decodeIntElement(desc, 0);
               // Bits follow element index: index i sets bit 1 << i, so index 3 sets 8 and index 7
               // sets 128.
               seen |= 1;
               break;
            case 1:
               address = input.decodeStringElement(desc, 1);
               seen |= 2;
               break;
            case 2:
               port = input.decodeIntElement(desc, 2);
               seen |= 4;
               break;
            case 3:
               roleNonce = input.decodeIntElement(desc, 3);
               seen |= 8;
               break;
            case 4:
               // The value read so far is passed back in, so decodeNullableSerializableElement also sees any earlier value for
               // this field.
               localAddress = input.decodeNullableSerializableElement(desc, 4, StringSerializer.INSTANCE, localAddress);
               seen |= 16;
               break;
            case 5:
               localPort = input.decodeNullableSerializableElement(desc, 5, IntSerializer.INSTANCE, localPort);
               seen |= 32;
               break;
            case 6:
               fromNumber = input.decodeNullableSerializableElement(desc, 6, StringSerializer.INSTANCE, fromNumber);
               seen |= 64;
               break;
            case 7:
               authSignatureHex = input.decodeNullableSerializableElement(desc, 7, StringSerializer.INSTANCE, authSignatureHex);
               seen |= 128;
               break;
            // An index outside 0 to 7 throws UnknownFieldException.
            default:
               throw new UnknownFieldException(index);
         }
      }

      // Reached only when the loop ends by DECODE_DONE; a thrown UnknownFieldException skips
      // endStructure.
      input.endStructure(desc);
      // A read of all eight elements gives seen 255; a read of elements 0 to 3 only gives 15,
      // which passes and leaves the optional fields null.
      return new PeerInfo(seen, callId, address, port, roleNonce, localAddress, localPort, fromNumber, authSignatureHex);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }
}
