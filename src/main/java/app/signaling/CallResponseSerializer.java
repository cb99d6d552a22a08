/*
 * Converts CallResponse to and from kotlinx.serialization formats through a two-element
 * descriptor: a required boolean ok at index 0 and an optional nullable error string at index 1.
 * deserialize loops over the element indices the decoder reports and tracks which ones it saw in a
 * bit mask. It then hands the mask and values to the CallResponse decoding constructor, which
 * rejects input that lacks ok. serialize always writes ok, and writes error only when it is
 * non-null or the format encodes defaults.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class CallResponseSerializer implements GeneratedSerializer {
    public static final CallResponseSerializer INSTANCE = new CallResponseSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The element count 2 matches the two addElement calls; only error is flagged optional.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.CallResponse", INSTANCE, 2);
        pluginGeneratedSerialDescriptor.addElement("ok", false);
        pluginGeneratedSerialDescriptor.addElement("error", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // The order matches the descriptor: a boolean, then a nullable string.
        return new KSerializer[]{BooleanSerializer.INSTANCE, BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        String error = null;
        boolean readNext = true;
        int seenMask = 0;
        // ok starts as false. If it never arrives, bit 1 stays clear and the constructor throws,
        // so this default never reaches a result.
        boolean ok = false;
        while (readNext) {
            int index = compositeDecoderBeginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
            if (index == CompositeDecoder.DECODE_DONE) {
                readNext = false;
            } else if (index == 0) {
                ok = compositeDecoderBeginStructure.decodeBooleanElement(pluginGeneratedSerialDescriptor, 0);
                seenMask |= 1;
            } else {
                // Indices other than 0 and 1 fail with UnknownFieldException rather than being
                // skipped.
                if (index != 1) {
                    throw new UnknownFieldException(index);
                }
                // Reading an explicit null still sets bit 2, so error ends up null whether it was
                // absent or null.
                error = compositeDecoderBeginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 1, StringSerializer.INSTANCE, error);
                seenMask |= 2;
            }
        }
        // Closing the structure before construction means a missing ok is reported only after the
        // whole object has been read.
        compositeDecoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new CallResponse(error, seenMask, ok);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        CallResponse value = (CallResponse) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder encoderBeginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        encoderBeginStructure.encodeBooleanElement(pluginGeneratedSerialDescriptor, 0, value.ok);
        // optional property: written when defaults are encoded or it is set
        if (encoderBeginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 1) || value.error != null) {
            encoderBeginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 1, StringSerializer.INSTANCE, value.error);
        }
        encoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }
}
