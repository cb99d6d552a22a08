/*
 * Reads and writes DeclineCallRequest as a three-element structure through kotlinx.serialization.
 * serialize always writes callId, and writes each string only when it is set or the format asks
 * for defaults. deserialize decodes elements in input order into locals and a seen mask with bits
 * 1, 2 and 4. The request's decoding constructor then requires callId and nulls any string not
 * seen.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

/** Wire form of DeclineCallRequest: "callId" (required), then "fromNumber" and "authSignatureHex", each left out when null. */
public final class DeclineCallRequestSerializer implements GeneratedSerializer {
    public static final DeclineCallRequestSerializer INSTANCE = new DeclineCallRequestSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor =
            new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.DeclineCallRequest", INSTANCE, 3);

    static {
        // Only callId is required. A body without it fails in the decoding constructor, not here.
        descriptor.addElement("callId", false);
        descriptor.addElement("fromNumber", true);
        descriptor.addElement("authSignatureHex", true);
    }

    @Override
    public KSerializer[] childSerializers() {
        KSerializer text = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
        // A single nullable-string serializer serves both fromNumber and authSignatureHex, at
        // indices 1 and 2.
        return new KSerializer[]{IntSerializer.INSTANCE, text, text};
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        DeclineCallRequest request = (DeclineCallRequest) value;
        CompositeEncoder out = encoder.beginStructure(descriptor);
        out.encodeIntElement(descriptor, 0, request.callId);
        // A null fromNumber is left out unless the format encodes defaults, which would write an
        // explicit null instead.
        if (request.fromNumber != null || out.shouldEncodeElementDefault(descriptor, 1)) {
            out.encodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, request.fromNumber);
        }
        // authSignatureHex follows the same rule independently, so either string can appear
        // without the other.
        if (request.authSignatureHex != null || out.shouldEncodeElementDefault(descriptor, 2)) {
            out.encodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, request.authSignatureHex);
        }
        out.endStructure(descriptor);
    }

    @Override
    public Object deserialize(Decoder decoder) {
        CompositeDecoder input = decoder.beginStructure(descriptor);
        int seen = 0;
        int callId = 0;
        String fromNumber = null;
        String signature = null;
        // Keys may arrive in any order. Each case records its bit so the constructor can tell an
        // absent field from one sent as null.
        for (int index; (index = input.decodeElementIndex(descriptor)) != CompositeDecoder.DECODE_DONE; ) {
            switch (index) {
                case 0:
                    callId = input.decodeIntElement(descriptor, 0);
                    seen |= 1;
                    break;
                case 1:
                    fromNumber = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, fromNumber);
                    seen |= 2;
                    break;
                case 2:
                    // A repeated key overwrites the earlier value, which is passed in as the old
                    // value.
                    signature = input.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, signature);
                    seen |= 4;
                    break;
                default:
                    // An index beyond the three declared elements stops decoding with
                    // UnknownFieldException.
                    throw new UnknownFieldException(index);
            }
        }
        input.endStructure(descriptor);
        // Example: {"callId":7,"fromNumber":"5"} gives seen 3, so authSignatureHex becomes null.
        // {"fromNumber":"5"} gives seen 2, and the constructor throws for the missing callId.
        return new DeclineCallRequest(seen, callId, fromNumber, signature);
    }
}
