/*
 * Encodes and decodes CancelCallRequest with a three-element descriptor: a required callId at
 * index 0, then fromNumber and authSignatureHex as optional nullable strings. Decoding accepts
 * elements in any order and records each one in a bit mask using bits 1, 2 and 4. The
 * CancelCallRequest decoding constructor then enforces callId and nulls out absent strings.
 * Encoding writes callId first, and writes each string only when it is non-null or the format
 * requests defaults.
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

public final class CancelCallRequestSerializer implements GeneratedSerializer {
    public static final CancelCallRequestSerializer INSTANCE = new CancelCallRequestSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The count 3 matches the addElement calls. Indices 0 to 2 correspond to mask bits 1, 2
        // and 4 below.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.CancelCallRequest", INSTANCE, 3);
        pluginGeneratedSerialDescriptor.addElement("callId", false);
        pluginGeneratedSerialDescriptor.addElement("fromNumber", true);
        pluginGeneratedSerialDescriptor.addElement("authSignatureHex", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // Both string slots use nullable serializers because either one may be null in the object
        // and in the input.
        return new KSerializer[]{IntSerializer.INSTANCE, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        // callId stays 0 unless it is read. Only bit 1 in the mask tells the constructor whether
        // it was present.
        int seenMask = 0;
        boolean readNext = true;
        int callId = 0;
        String fromNumber = null;
        String authSignatureHex = null;
        while (readNext) {
            int index = compositeDecoderBeginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
            if (index == CompositeDecoder.DECODE_DONE) {
                readNext = false;
            } else if (index == 0) {
                callId = compositeDecoderBeginStructure.decodeIntElement(pluginGeneratedSerialDescriptor, 0);
                seenMask |= 1;
            } else if (index == 1) {
                // Passing the old value as the previous one lets a repeated element overwrite it.
                // An explicit null still sets bit 2.
                fromNumber = compositeDecoderBeginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 1, StringSerializer.INSTANCE, fromNumber);
                seenMask |= 2;
            } else {
                // Index 2 is the last known element; any other index is rejected.
                if (index != 2) {
                    throw new UnknownFieldException(index);
                }
                authSignatureHex = compositeDecoderBeginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, StringSerializer.INSTANCE, authSignatureHex);
                seenMask |= 4;
            }
        }
        // The object is closed before the constructor checks the mask, so a missing callId
        // surfaces only after all input is consumed.
        compositeDecoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new CancelCallRequest(seenMask, callId, fromNumber, authSignatureHex);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        CancelCallRequest value = (CancelCallRequest) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder encoderBeginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        // int element at index 0
        encoderBeginStructure.encodeIntElement(pluginGeneratedSerialDescriptor, 0, value.callId);
        // optional properties: written when defaults are encoded or they are set
        if (encoderBeginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 1) || value.fromNumber != null) {
            encoderBeginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 1, StringSerializer.INSTANCE, value.fromNumber);
        }
        // The signature follows the same rule. The two checks are independent, so either string
        // can be written without the other.
        if (encoderBeginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 2) || value.authSignatureHex != null) {
            encoderBeginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, StringSerializer.INSTANCE, value.authSignatureHex);
        }
        encoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }
}
