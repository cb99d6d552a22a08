/*
 * Maps RequestOtpResponse to a four-element structure. It holds the required boolean ok at index
 * 0, followed by an optional nullable cooldown count, an optional boolean daily-limit flag and an
 * optional nullable error text. serialize always writes ok. It writes each optional element only
 * when the format asks for defaults or the value differs from its fallback. deserialize gathers
 * elements into locals with one bit per index and passes the mask, ok, cooldown, flag and error to
 * the response's constructor.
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
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class RequestOtpResponseSerializer implements GeneratedSerializer {
    public static final RequestOtpResponseSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        RequestOtpResponseSerializer requestOtpResponseSerializer = new RequestOtpResponseSerializer();
        INSTANCE = requestOtpResponseSerializer;
        // The singleton must exist before the descriptor because it is handed to it. The count 4
        // must match the addElement calls.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.RequestOtpResponse", requestOtpResponseSerializer, 4);
        // Order fixes indices 0 to 3 for encode, decode and the entries returned by childSerializers().
        pluginGeneratedSerialDescriptor.addElement("ok", false);
        // The three optional elements are marked true, so the input may omit any of them without
        // failing the read.
        pluginGeneratedSerialDescriptor.addElement("cooldownSecondsRemaining", true);
        pluginGeneratedSerialDescriptor.addElement("dailyLimitReached", true);
        pluginGeneratedSerialDescriptor.addElement("error", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        RequestOtpResponse response = (RequestOtpResponse) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        // A null response is rejected before anything is written.
        Intrinsics.checkNotNullParameter(response, "value");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        // ok is written every time because it is the one required element.
        beginStructure.encodeBooleanElement(serialDescriptor, 0, response.ok);

        // cooldownSecondsRemaining and error are skipped when shouldEncodeElementDefault(...) is false and they are null.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 1) || response.cooldownSecondsRemaining != null) {
            // IntSerializer.INSTANCE writes the boxed cooldown when it is set, or null when the
            // format asks for defaults.
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, IntSerializer.INSTANCE, response.cooldownSecondsRemaining);
        }

        // dailyLimitReached is written only when true or when shouldEncodeElementDefault(...) is true. A skipped field
        // decodes to false, the local's starting value.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 2) || response.dailyLimitReached) {
            beginStructure.encodeBooleanElement(serialDescriptor, 2, response.dailyLimitReached);
        }

        if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 3) || response.error != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, response.error);
        }

        beginStructure.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        KSerializer nullableIntSerializer = BuiltinSerializersKt.getNullable(IntSerializer.INSTANCE);
        KSerializer nullableStringSerializer = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
        // Indices 0 and 2 share BooleanSerializer.INSTANCE, matching the two boolean fields. Indices 1 and 3 are
        // built through BuiltinSerializersKt.getNullable to allow null.
        return new KSerializer[]{BooleanSerializer.INSTANCE, nullableIntSerializer, BooleanSerializer.INSTANCE, nullableStringSerializer};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        // Locals start at the fallbacks that serialize skips: null for cooldown and error, and
        // false for both booleans.
        Integer cooldown = null;
        String error = null;
        int flags = 0;
        boolean ok = false;
        boolean dailyLimitReached = false;
        boolean readNext = true;

        while (readNext) {
            // Each reported index is handled on its own, so input order does not matter. A
            // repeated element overwrites the earlier value.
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
                    // The current cooldown is passed as the previous value, and an explicit null
                    // still sets bit 2.
                    cooldown = beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, IntSerializer.INSTANCE, cooldown);
                    flags |= 2;
                    break;
                case 2:
                    dailyLimitReached = beginStructure.decodeBooleanElement(serialDescriptor, 2);
                    flags |= 4;
                    break;
                case 3:
                    error = beginStructure.decodeNullableSerializableElement(serialDescriptor, 3, StringSerializer.INSTANCE, error);
                    flags |= 8;
                    break;
                default:
                    // An index beyond 3 stops decoding with UnknownFieldException.
                    throw new UnknownFieldException(index);
            }
        }
        // endStructure runs before the object is built, so the decoder finishes the structure
        // first.
        beginStructure.endStructure(serialDescriptor);
        // Example: input holding ok = false and dailyLimitReached = true gives flags = 5, with
        // cooldown and error left null.
        return new RequestOtpResponse(flags, ok, cooldown, dailyLimitReached, error);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
