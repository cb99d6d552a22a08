/*
 * Reads and writes CancelCallResponse as a two-element structure through kotlinx.serialization.
 * serialize always writes ok, and writes error only when it is set or the format asks for
 * defaults. deserialize gathers elements in whatever order the input gives, recording each one
 * seen in a bit mask. It then hands both to CancelCallResponse's decoding constructor, which
 * rejects a missing ok and turns an absent error into null.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

/** Wire form of CancelCallResponse: "ok" (index 0, required) and "error" (index 1, left out when null). */
public final class CancelCallResponseSerializer implements GeneratedSerializer {
    public static final CancelCallResponseSerializer INSTANCE = new CancelCallResponseSerializer();
    /**
     * The serial name is this dev.dradavan string, not the Java class name. The element count of 2
     * must match the addElement calls below.
     */
    public static final PluginGeneratedSerialDescriptor descriptor =
            new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.CancelCallResponse", INSTANCE, 2);

    static {
        // The second argument marks the element optional. ok is required, so input without it
        // fails.
        descriptor.addElement("ok", false);
        descriptor.addElement("error", true);
    }

    @Override
    public KSerializer[] childSerializers() {
        // The order must follow the element indices: 0 is the boolean ok, 1 is the nullable string
        // error.
        return new KSerializer[]{BooleanSerializer.INSTANCE, BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        CancelCallResponse reply = (CancelCallResponse) value;
        CompositeEncoder out = encoder.beginStructure(descriptor);
        out.encodeBooleanElement(descriptor, 0, reply.ok);
        // A null error is left out unless the format is set to encode defaults; in that case an
        // explicit null is written.
        if (reply.error != null || out.shouldEncodeElementDefault(descriptor, 1)) {
            out.encodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, reply.error);
        }
        out.endStructure(descriptor);
    }

    @Override
    public Object deserialize(Decoder decoder) {
        CompositeDecoder input = decoder.beginStructure(descriptor);
        int seen = 0;
        boolean ok = false;
        String error = null;
        // Elements are decoded in input order until DECODE_DONE, and an index outside 0 and 1
        // throws UnknownFieldException.
        for (int index; (index = input.decodeElementIndex(descriptor)) != CompositeDecoder.DECODE_DONE; ) {
            if (index == 0) {
                ok = input.decodeBooleanElement(descriptor, 0);
                seen |= 1;
            } else if (index == 1) {
                // A repeated error key replaces the earlier value, and the previous value is
                // passed along as the old value.
                error = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, error);
                seen |= 2;
            } else {
                throw new UnknownFieldException(index);
            }
        }
        input.endStructure(descriptor);
        // Example: {"ok":false} gives seen 1 and error null; {"error":"x"} gives seen 2, and the
        // constructor throws because bit 1 is missing.
        return new CancelCallResponse(seen, ok, error);
    }
}
