/*
 * Converts NumberRegisteredResponse to and from kotlinx.serialization encoders and decoders as a
 * one-element structure. A single instance and its descriptor are built once in the static block.
 * serialize writes element 0, while deserialize reads elements in a loop, records each in a bit
 * mask and hands the mask to the NumberRegisteredResponse constructor, which rejects the result
 * when the field never arrived.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class NumberRegisteredResponseSerializer implements GeneratedSerializer {
   public static final PluginGeneratedSerialDescriptor descriptor;
   public static final NumberRegisteredResponseSerializer instance;

   static {
      NumberRegisteredResponseSerializer serializer = new NumberRegisteredResponseSerializer();
      instance = serializer;
      // The element count 1 must match the addElement calls below; the serial name given here, not
      // the Java package, names the type in the descriptor.
      PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.NumberRegisteredResponse", serializer, 1);
      // false marks the element as required; its index 0 comes from being the first element added.
      desc.addElement("registered", false);
      descriptor = desc;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      NumberRegisteredResponse self = (NumberRegisteredResponse)value;
      Intrinsics.checkNotNullParameter(self, "value");
      PluginGeneratedSerialDescriptor desc = descriptor;
      // Opens the structure, writes field 0, then closes it with endStructure.
      CompositeEncoder output = encoder.beginStructure(desc);
      output.encodeBooleanElement(desc, 0, self.registered);
      output.endStructure(desc);
   }

   @Override
   public final KSerializer[] childSerializers() {
      // One entry per element, in index order, so entry 0 serves registered.
      return new KSerializer[]{BooleanSerializer.INSTANCE};
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      PluginGeneratedSerialDescriptor desc = descriptor;
      CompositeDecoder input = decoder.beginStructure(desc);
      // bit mask of the fields that were read
      int seen = 0;
      // false is only a placeholder; when the field never arrives, the constructor throws before
      // the value is used.
      boolean registered = false;
      int reading = 1;

      while (reading != 0) {
         // Index -1 ends the loop. Any index other than 0 throws UnknownFieldException.
         int index = input.decodeElementIndex(desc);
         if (index != CompositeDecoder.DECODE_DONE) {
            if (index != 0) {
               throw new UnknownFieldException(index);
            }

            registered = input.decodeBooleanElement(desc, 0);
            // Reading the field sets bit 1.
            seen |= 1;
         } else {
            reading = 0;
         }
      }

      // Reached only after the loop ends normally; an UnknownFieldException skips endStructure.
      input.endStructure(desc);
      return new NumberRegisteredResponse(seen, registered);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }
}
