/*
 * Encodes and decodes ReverseNameLookupResponse through a one-element descriptor whose only
 * element, displayName, is required yet nullable. Decoding loops until the decoder reports the
 * end, storing the name and setting the mask whenever the element appears. The response
 * constructor then rejects input that lacks the element. Encoding writes the element
 * unconditionally, null included, instead of checking for defaults.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class ReverseNameLookupResponseSerializer implements GeneratedSerializer {
    public static final ReverseNameLookupResponseSerializer INSTANCE = new ReverseNameLookupResponseSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The count 1 matches the single addElement call. The false flag makes the element
        // required.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.ReverseNameLookupResponse", INSTANCE, 1);
        pluginGeneratedSerialDescriptor.addElement("displayName", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // A nullable string serializer: the element must appear, but it may hold null.
        return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        boolean readNext = true;
        int seenMask = 0;
        String displayName = null;
        while (readNext) {
            int index = compositeDecoderBeginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
            if (index == CompositeDecoder.DECODE_DONE) {
                readNext = false;
            } else {
                // Any index other than 0 is rejected with UnknownFieldException.
                if (index != 0) {
                    throw new UnknownFieldException(index);
                }
                displayName = compositeDecoderBeginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 0, StringSerializer.INSTANCE, displayName);
                // Plain assignment instead of OR is enough, because there is only one bit to
                // track.
                seenMask = 1;
            }
        }
        // The structure is closed before construction, so a missing name is reported only after
        // all input has been read.
        compositeDecoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new ReverseNameLookupResponse(seenMask, displayName);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        ReverseNameLookupResponse value = (ReverseNameLookupResponse) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder encoderBeginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        // There is no default check here: the required element is written even when its value is
        // null.
        encoderBeginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 0, StringSerializer.INSTANCE, value.displayName);
        encoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }
}
