/*
 * Maps PushWakePayload to a four-element structure: callId and fromNumber are required at indices
 * 0 and 1, and issuedAtMillis and signatureHex are optional at 2 and 3. The static block fixes
 * that order in the descriptor, and serialize, deserialize and childSerializers all rely on the
 * same indices. Decoding collects one bit per element read and passes the mask to the payload
 * constructor. That constructor enforces the required pair and fills in fallbacks for the rest.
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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class PushWakePayloadSerializer implements GeneratedSerializer {
    public static final PushWakePayloadSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PushWakePayloadSerializer pushWakePayloadSerializer = new PushWakePayloadSerializer();
        INSTANCE = pushWakePayloadSerializer;
        // The count 4 must match the addElement calls below. The singleton is created first
        // because it is handed to the descriptor.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.PushWakePayload", pushWakePayloadSerializer, 4);
        pluginGeneratedSerialDescriptor.addElement("callId", false);
        pluginGeneratedSerialDescriptor.addElement("fromNumber", false);
        // true marks the element optional, so leaving it out of the input does not fail the read;
        // the payload constructor then supplies 0.
        pluginGeneratedSerialDescriptor.addElement("issuedAtMillis", true);
        pluginGeneratedSerialDescriptor.addElement("signatureHex", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        PushWakePayload payload = (PushWakePayload) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        // A null payload is rejected after the cast, before anything is written.
        Intrinsics.checkNotNullParameter(payload, "value");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        // Required elements are written every time, in index order.
        beginStructure.encodeIntElement(serialDescriptor, 0, payload.callId);
        beginStructure.encodeStringElement(serialDescriptor, 1, payload.fromNumber);

        // An optional field is skipped only when shouldEncodeElementDefault(...) is false and the value equals the
        // constructor's fallback (0 or null). A round trip therefore still gives an equal object.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 2) || payload.issuedAtMillis != 0) {
            beginStructure.encodeLongElement(serialDescriptor, 2, payload.issuedAtMillis);
        }

        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 3) || payload.signatureHex != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, payload.signatureHex);
        }

        beginStructure.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // One entry per property in index order. The entry built through BuiltinSerializersKt.getNullable sits at index 3,
        // the only field here that may be null.
        KSerializer nullableSerializer = BuiltinSerializersKt.getNullable(stringSerializer);
        return new KSerializer[]{IntSerializer.INSTANCE, stringSerializer, LongSerializer.INSTANCE, nullableSerializer};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        String fromNumber = null;
        String signature = null;
        int callId = 0;
        // Locals start at the same fallbacks the constructor uses. They matter only when the
        // matching bit is set, since otherwise the constructor ignores them.
        long issuedAt = 0;
        int flags = 0;
        boolean readNext = true;

        while (readNext) {
            // The loop does not assume any order. Each index is handled when the format reports
            // it, and a repeated index overwrites the earlier value and ORs the same bit again.
            int index = beginStructure.decodeElementIndex(serialDescriptor);
            switch (index) {
                case CompositeDecoder.DECODE_DONE:
                    readNext = false;
                    break;
                case 0:
                    callId = beginStructure.decodeIntElement(serialDescriptor, 0);
                    flags |= 1;
                    break;
                case 1:
                    fromNumber = beginStructure.decodeStringElement(serialDescriptor, 1);
                    flags |= 2;
                    break;
                case 2:
                    issuedAt = beginStructure.decodeLongElement(serialDescriptor, 2);
                    flags |= 4;
                    break;
                case 3:
                    // Setting the bit before the read makes no difference, because a failed read
                    // throws out of the method and no object is built. The current signature is
                    // passed as the previous value.
                    flags |= 8;
                    signature = beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, signature);
                    break;
                default:
                    // An index outside 0 to 3 stops decoding with UnknownFieldException instead of
                    // being skipped.
                    throw new UnknownFieldException(index);
            }
        }
        beginStructure.endStructure(serialDescriptor);
        // Example: input holding only callId and fromNumber yields flags = 3, so issuedAtMillis
        // becomes 0 and signatureHex becomes null.
        return new PushWakePayload(flags, callId, fromNumber, issuedAt, signature);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
