/*
 * Turns NameLookupResponse to and from the wire through kotlinx.serialization's composite encoder
 * and decoder, with one element at index 0. serialize always writes that element, null included.
 * deserialize reads elements until the decoder reports DECODE_DONE, notes in the seen bit that
 * phoneNumber came, and leaves the check for a missing key to the NameLookupResponse constructor.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

/** Wire form of NameLookupResponse: one key, "phoneNumber", always written (null included). */
public final class NameLookupResponseSerializer implements GeneratedSerializer {
    public static final NameLookupResponseSerializer INSTANCE = new NameLookupResponseSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor =
            new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.NameLookupResponse", INSTANCE, 1);

    static {
        // The element is not optional, so a reply without the phoneNumber key ends with a
        // missing-field exception from the constructor.
        descriptor.addElement("phoneNumber", false);
    }

    @Override
    public KSerializer[] childSerializers() {
        // One child, a nullable string, in the same index order as the descriptor.
        return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        CompositeEncoder out = encoder.beginStructure(descriptor);
        // Written even when phoneNumber is null, so the key is always there for the reader.
        out.encodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, ((NameLookupResponse) value).phoneNumber);
        out.endStructure(descriptor);
    }

    @Override
    public Object deserialize(Decoder decoder) {
        CompositeDecoder input = decoder.beginStructure(descriptor);
        int seen = 0;
        String phoneNumber = null;
        // Any index other than 0 is refused with UnknownFieldException rather than skipped.
        for (int index; (index = input.decodeElementIndex(descriptor)) != CompositeDecoder.DECODE_DONE; ) {
            if (index != 0) {
                throw new UnknownFieldException(index);
            }
            phoneNumber = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, phoneNumber);
            // For example, an empty object leaves seen at 0 and the constructor throws, while a
            // phoneNumber of null gives seen 1 and a reply with a null number.
            seen = 1;
        }
        input.endStructure(descriptor);
        return new NameLookupResponse(seen, phoneNumber);
    }
}
