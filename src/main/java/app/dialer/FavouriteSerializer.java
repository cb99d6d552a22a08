/*
 * Converts a Favourite to and from kotlinx.serialization structures as two string elements: number
 * at index 0 and label at index 1. The descriptor built once in the static block fixes those names
 * and indices. serialize, deserialize and childSerializers all rely on the same index order, so
 * the addElement calls and the indices used below must stay in step.
 */
package app.dialer;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;

/**
 * Single shared instance; the descriptor is created with a reference back to it.
 */
public final class FavouriteSerializer implements GeneratedSerializer {
    public static final FavouriteSerializer INSTANCE = new FavouriteSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The structure is identified by this serial name, not by the Java class name. Both
        // elements are added with isOptional false, so the format treats them as required.
        PluginGeneratedSerialDescriptor favouriteDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.app.SpeedDialStore.Favourite", INSTANCE, 2);
        favouriteDescriptor.addElement("number", false);
        favouriteDescriptor.addElement("label", false);
        descriptor = favouriteDescriptor;
    }

    @Override
    public KSerializer[] childSerializers() {
        // One string serializer per element, in descriptor order.
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        return new KSerializer[]{stringSerializer, stringSerializer};
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        Favourite favourite = (Favourite) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(favourite, "value");
        PluginGeneratedSerialDescriptor favouriteDescriptor = descriptor;
        CompositeEncoder structureEncoder = encoder.beginStructure(favouriteDescriptor);
        structureEncoder.encodeStringElement(favouriteDescriptor, 0, favourite.number);
        structureEncoder.encodeStringElement(favouriteDescriptor, 1, favourite.label);
        structureEncoder.endStructure(favouriteDescriptor);
    }

    @Override
    public Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor favouriteDescriptor = descriptor;
        CompositeDecoder structureDecoder = decoder.beginStructure(favouriteDescriptor);
        String number = null;
        boolean decoding = true;
        String label = null;
        // Bit mask of the elements that were read
        int seen = 0;
        while (decoding) {
            // The format may deliver elements in any order. The loop runs until DECODE_DONE, and
            // an index other than 0 or 1 raises UnknownFieldException.
            int index = structureDecoder.decodeElementIndex(favouriteDescriptor);
            if (index == CompositeDecoder.DECODE_DONE) {
                decoding = false;
            } else if (index == 0) {
                number = structureDecoder.decodeStringElement(favouriteDescriptor, 0);
                // Bit 1 marks number and bit 2 marks label, so reading both gives 3 and reading
                // only the label gives 2.
                seen |= 1;
            } else if (index == 1) {
                label = structureDecoder.decodeStringElement(favouriteDescriptor, 1);
                seen |= 2;
            } else {
                throw new UnknownFieldException(index);
            }
        }
        structureDecoder.endStructure(favouriteDescriptor);
        // The mask is passed to the constructor along with the values; any element that was not
        // read is still null here.
        return new Favourite(number, seen, label);
    }
}
