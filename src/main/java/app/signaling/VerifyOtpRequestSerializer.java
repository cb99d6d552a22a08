/*
 * Encodes and decodes VerifyOtpRequest through a three-element descriptor. phoneNumber and code
 * are required strings, and devicePublicKeyHex is an optional nullable string. Decoding reads
 * elements in the order the decoder yields them and sets bits 1, 2 and 4 in a mask. It then hands
 * everything to the VerifyOtpRequest decoding constructor, which enforces the two required
 * strings. Encoding writes both required strings, and writes the key only when it is non-null or
 * defaults are requested.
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

public final class VerifyOtpRequestSerializer implements GeneratedSerializer {
    public static final VerifyOtpRequestSerializer INSTANCE = new VerifyOtpRequestSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The count 3 matches the addElement calls; only the key is flagged optional.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.VerifyOtpRequest", INSTANCE, 3);
        pluginGeneratedSerialDescriptor.addElement("phoneNumber", false);
        pluginGeneratedSerialDescriptor.addElement("code", false);
        pluginGeneratedSerialDescriptor.addElement("devicePublicKeyHex", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // The order follows the descriptor; only the key's serializer is nullable.
        return new KSerializer[]{stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        String phoneNumber = null;
        boolean readNext = true;
        // Bit i records element i. The strings start as null and stay null for any element that is
        // never read.
        int seenMask = 0;
        String code = null;
        String devicePublicKeyHex = null;
        while (readNext) {
            int index = compositeDecoderBeginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
            if (index == CompositeDecoder.DECODE_DONE) {
                readNext = false;
            } else if (index == 0) {
                phoneNumber = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
                seenMask |= 1;
            } else if (index == 1) {
                code = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 1);
                seenMask |= 2;
            } else {
                // Only indices 0 to 2 are known; any other index fails rather than being ignored.
                if (index != 2) {
                    throw new UnknownFieldException(index);
                }
                // An explicit null still sets bit 4, and a repeated element overwrites the earlier
                // value.
                devicePublicKeyHex = compositeDecoderBeginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, StringSerializer.INSTANCE, devicePublicKeyHex);
                seenMask |= 4;
            }
        }
        // The structure is closed before construction, so missing required strings are reported
        // only after all input has been consumed.
        compositeDecoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new VerifyOtpRequest(seenMask, phoneNumber, code, devicePublicKeyHex);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        VerifyOtpRequest value = (VerifyOtpRequest) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder encoderBeginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        encoderBeginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 0, value.phoneNumber);
        encoderBeginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 1, value.code);
        // optional property: written when defaults are encoded or it is set
        if (encoderBeginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 2) || value.devicePublicKeyHex != null) {
            encoderBeginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, StringSerializer.INSTANCE, value.devicePublicKeyHex);
        }
        encoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }
}
