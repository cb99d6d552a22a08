/*
 * Maps RegisterRequest to a three-element structure: phoneNumber and pushEndpoint are required at
 * indices 0 and 1, and displayName is optional and nullable at 2. serialize writes the two strings
 * and then writes the name only when needed. deserialize gathers elements into locals with one bit
 * per index. The request's mask constructor turns those bits into either a missing-field error or
 * an object.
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

public final class RegisterRequestSerializer implements GeneratedSerializer {
    public static final RegisterRequestSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        RegisterRequestSerializer registerRequestSerializer = new RegisterRequestSerializer();
        INSTANCE = registerRequestSerializer;
        // The count 3 must equal the number of addElement calls, and their order sets the indices
        // used everywhere else in this class.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.RegisterRequest", registerRequestSerializer, 3);
        pluginGeneratedSerialDescriptor.addElement("phoneNumber", false);
        pluginGeneratedSerialDescriptor.addElement("pushEndpoint", false);
        // Here, optional means absent input is accepted and the constructor stores null.
        pluginGeneratedSerialDescriptor.addElement("displayName", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        RegisterRequest request = (RegisterRequest) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        // A null request is rejected before the structure is opened.
        Intrinsics.checkNotNullParameter(request, "value");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        // The two strings are written unconditionally, in index order.
        beginStructure.encodeStringElement(serialDescriptor, 0, request.phoneNumber);
        beginStructure.encodeStringElement(serialDescriptor, 1, request.pushEndpoint);
        // displayName is omitted when shouldEncodeElementDefault(...) is false and the name is null, the same value the
        // constructor assigns when bit 4 is absent.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 2) || request.displayName != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, request.displayName);
        }
        beginStructure.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        // One entry per index. Only index 2, built through BuiltinSerializersKt.getNullable, allows null.
        return new KSerializer[]{stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        // All locals start null. A string local stays null only if its bit stays clear, which the
        // constructor rejects for indices 0 and 1.
        String displayName = null;
        String pushEndpoint = null;
        String phoneNumber = null;
        int flags = 0;
        boolean readNext = true;

        while (readNext) {
            // Each pass asks the format for the next element index, and the switch does not need
            // the input to be in order.
            int index = beginStructure.decodeElementIndex(serialDescriptor);
            switch (index) {
                case CompositeDecoder.DECODE_DONE:
                    readNext = false;
                    break;
                case 0:
                    phoneNumber = beginStructure.decodeStringElement(serialDescriptor, 0);
                    flags |= 1;
                    break;
                case 1:
                    pushEndpoint = beginStructure.decodeStringElement(serialDescriptor, 1);
                    flags |= 2;
                    break;
                case 2:
                    // The name read so far is passed as the previous value. An explicit null in
                    // the input still sets bit 4, and the constructor keeps it as null.
                    displayName = beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, displayName);
                    flags |= 4;
                    break;
                default:
                    // An unlisted index aborts decoding instead of being ignored.
                    throw new UnknownFieldException(index);
            }
        }
        beginStructure.endStructure(serialDescriptor);
        // Example: input with only phoneNumber and displayName gives flags = 5, and 5 & 3 = 1
        // makes the constructor throw.
        return new RegisterRequest(flags, phoneNumber, pushEndpoint, displayName);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
