/*
 * Converts CallRequest to and from any kotlinx.serialization format through a four-element
 * descriptor ordered fromNumber, toNumber, callId, authSignatureHex. Decoding takes elements in
 * whatever order the decoder yields them and records each one in a bit mask. It then passes that
 * mask to the CallRequest decoding constructor, which enforces the three required elements.
 * Encoding writes the required elements in index order and writes the signature only when the
 * format asks for defaults or the value is non-null. The static descriptor is also what
 * CallRequest uses for its missing-field errors.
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

public final class CallRequestSerializer implements GeneratedSerializer {
    public static final CallRequestSerializer INSTANCE = new CallRequestSerializer();
    /**
     * Built once in the static block. Element indices here must match the mask bit positions in
     * deserialize and in CallRequest's decoding constructor.
     */
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The element count 4 must equal the number of addElement calls. The boolean passed to
        // addElement is the optional flag, and only the signature is optional.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.CallRequest", INSTANCE, 4);
        pluginGeneratedSerialDescriptor.addElement("fromNumber", false);
        pluginGeneratedSerialDescriptor.addElement("toNumber", false);
        pluginGeneratedSerialDescriptor.addElement("callId", false);
        pluginGeneratedSerialDescriptor.addElement("authSignatureHex", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // Element serializers are listed in descriptor order. The last one is nullable because the
        // signature may hold null.
        return new KSerializer[]{stringSerializer, stringSerializer, IntSerializer.INSTANCE, BuiltinSerializersKt.getNullable(stringSerializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        String fromNumber = null;
        String toNumber = null;
        String authSignatureHex = null;
        boolean readNext = true;
        // Bit i is set once element i has been read. callId stays 0 until it is decoded, but the
        // mask, not that value, decides whether it counts as present.
        int seenMask = 0;
        int callId = 0;
        while (readNext) {
            int index = compositeDecoderBeginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
            if (index == CompositeDecoder.DECODE_DONE) {
                readNext = false;
            } else if (index == 0) {
                fromNumber = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
                seenMask |= 1;
            } else if (index == 1) {
                toNumber = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 1);
                seenMask |= 2;
            } else if (index == 2) {
                callId = compositeDecoderBeginStructure.decodeIntElement(pluginGeneratedSerialDescriptor, 2);
                seenMask |= 4;
            } else {
                // Any index outside 0 to 3 fails decoding here instead of being skipped.
                if (index != 3) {
                    throw new UnknownFieldException(index);
                }
                // The current value is passed in as the previous one, so a repeated element
                // overwrites it. An explicit null still sets bit 8.
                authSignatureHex = compositeDecoderBeginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 3, StringSerializer.INSTANCE, authSignatureHex);
                seenMask |= 8;
            }
        }
        // The structure is closed before the constructor checks the mask, so a missing-field error
        // comes only after the whole object has been consumed.
        compositeDecoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new CallRequest(seenMask, fromNumber, toNumber, callId, authSignatureHex);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        // The cast expects a CallRequest; any other type fails with ClassCastException before the
        // null checks run.
        CallRequest value = (CallRequest) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder encoderBeginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        encoderBeginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 0, value.fromNumber);
        encoderBeginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 1, value.toNumber);
        // int element at index 2
        encoderBeginStructure.encodeIntElement(pluginGeneratedSerialDescriptor, 2, value.callId);
        // optional property: written when defaults are encoded or it is set
        if (encoderBeginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 3) || value.authSignatureHex != null) {
            encoderBeginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 3, StringSerializer.INSTANCE, value.authSignatureHex);
        }
        encoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }
}
