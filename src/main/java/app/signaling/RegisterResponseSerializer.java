/*
 * Maps RegisterResponse to a three-element structure: the required boolean ok at index 0, and the
 * optional, nullable strings instanceId and error at 1 and 2. The static block fixes that layout
 * once. serialize writes ok and then only the strings the format asks for or that are set.
 * deserialize collects whatever elements arrive and lets the response's mask constructor check
 * that ok was present.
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

public final class RegisterResponseSerializer implements GeneratedSerializer {
    public static final RegisterResponseSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        RegisterResponseSerializer registerResponseSerializer = new RegisterResponseSerializer();
        INSTANCE = registerResponseSerializer;
        // The element count 3 must stay equal to the number of addElement calls, whose order sets
        // indices 0 to 2.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.RegisterResponse", registerResponseSerializer, 3);
        pluginGeneratedSerialDescriptor.addElement("ok", false);
        // true on both strings lets the input omit them without failing the read.
        pluginGeneratedSerialDescriptor.addElement("instanceId", true);
        pluginGeneratedSerialDescriptor.addElement("error", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        RegisterResponse response = (RegisterResponse) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        // A null response is rejected before anything is written.
        Intrinsics.checkNotNullParameter(response, "value");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        // ok is written every time because it is the one required element.
        beginStructure.encodeBooleanElement(serialDescriptor, 0, response.ok);

        // Each nullable field is skipped when shouldEncodeElementDefault(...) is false and it is null, matching the
        // constructor's null fallback.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 1) || response.instanceId != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, response.instanceId);
        }

        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 2) || response.error != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, response.error);
        }

        beginStructure.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        // One entry per index. Indices 1 and 2 are built through BuiltinSerializersKt.getNullable to allow null.
        return new KSerializer[]{BooleanSerializer.INSTANCE, BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        // Locals start at the constructor's fallbacks. ok's starting false never reaches an
        // object, because without bit 1 the constructor throws.
        String instanceId = null;
        String error = null;
        int flags = 0;
        boolean ok = false;
        boolean readNext = true;

        while (readNext) {
            // The switch handles each index whenever the format reports it, so element order in
            // the input does not matter. A repeated element replaces the earlier value.
            int index = beginStructure.decodeElementIndex(serialDescriptor);
            switch (index) {
                case CompositeDecoder.DECODE_DONE:
                    readNext = false;
                    break;
                case 0:
                    ok = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                    flags |= 1;
                    break;
                case 1:
                    // Each nullable read passes the current local as the previous value. An
                    // explicit null still sets the bit and is stored as null.
                    instanceId = beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, instanceId);
                    flags |= 2;
                    break;
                case 2:
                    error = beginStructure.decodeNullableSerializableElement(serialDescriptor, 2, StringSerializer.INSTANCE, error);
                    flags |= 4;
                    break;
                default:
                    // An index beyond 2 fails with UnknownFieldException instead of being skipped.
                    throw new UnknownFieldException(index);
            }
        }
        beginStructure.endStructure(serialDescriptor);
        // Arguments follow the constructor's order, with instanceId before error. Example: input
        // holding only ok = true gives flags = 1 and a response with both strings null.
        return new RegisterResponse(flags, instanceId, error, ok);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
