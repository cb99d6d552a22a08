/*
 * Maps RequestOtpRequest to a three-element structure: the required string phoneNumber at index 0,
 * and the optional, nullable powChallenge and powCounter at 1 and 2. The static block fixes that
 * layout. serialize writes the number and then each optional value the format asks for or that is
 * set. deserialize records one bit per element read and relies on the request's mask constructor
 * to demand the number.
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
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class RequestOtpRequestSerializer implements GeneratedSerializer {
    public static final RequestOtpRequestSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        RequestOtpRequestSerializer requestOtpRequestSerializer = new RequestOtpRequestSerializer();
        INSTANCE = requestOtpRequestSerializer;
        // The element count 3 must match the addElement calls, and their order defines the indices
        // used in every method below.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.RequestOtpRequest", requestOtpRequestSerializer, 3);
        pluginGeneratedSerialDescriptor.addElement("phoneNumber", false);
        // true on both optional elements lets the input leave them out, and the constructor then
        // stores null.
        pluginGeneratedSerialDescriptor.addElement("powChallenge", true);
        pluginGeneratedSerialDescriptor.addElement("powCounter", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        RequestOtpRequest request = (RequestOtpRequest) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        // A null request is rejected before anything is written.
        Intrinsics.checkNotNullParameter(request, "value");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        // phoneNumber is written unconditionally, as the one required element.
        beginStructure.encodeStringElement(serialDescriptor, 0, request.phoneNumber);

        // Each optional field is skipped when shouldEncodeElementDefault(...) is false and the value is null, the
        // constructor's fallback, so a round trip gives an equal object.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 1) || request.powChallenge != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, request.powChallenge);
        }

        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 2) || request.powCounter != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, request.powCounter);
        }

        beginStructure.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // One entry per index. Indices 1 and 2 are built through BuiltinSerializersKt.getNullable, and the LongSerializer.INSTANCE inside
        // index 2 is the same one the decode step uses.
        return new KSerializer[]{stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        // Locals start null, the same fallback the constructor uses. A phoneNumber still null
        // means bit 1 stayed clear, and the constructor throws.
        String phoneNumber = null;
        String powChallenge = null;
        Long powCounter = null;
        int flags = 0;
        boolean readNext = true;

        while (readNext) {
            int index = beginStructure.decodeElementIndex(serialDescriptor);
            // Cases are matched by index as the format reports them, so input order does not
            // matter. A repeated element overwrites the earlier one.
            switch (index) {
                case CompositeDecoder.DECODE_DONE:
                    readNext = false;
                    break;
                case 0:
                    phoneNumber = beginStructure.decodeStringElement(serialDescriptor, 0);
                    flags |= 1;
                    break;
                case 1:
                    // The bit is set before the read here but after it in the other cases. Either
                    // order gives the same result, because a failed read throws out of the method.
                    flags |= 2;
                    powChallenge = beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, powChallenge);
                    break;
                case 2:
                    powCounter = beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, LongSerializer.INSTANCE, powCounter);
                    flags |= 4;
                    break;
                default:
                    // An index beyond 2 aborts decoding with UnknownFieldException.
                    throw new UnknownFieldException(index);
            }
        }
        beginStructure.endStructure(serialDescriptor);
        // Example: input with phoneNumber and powCounter gives flags = 5, so powChallenge becomes
        // null and powCounter keeps the decoded value.
        return new RequestOtpRequest(flags, phoneNumber, powChallenge, powCounter);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
