/*
 * Encodes and decodes StatusResponse with a two-element descriptor: instanceId then
 * registeredCount, neither optional. deserialize reads elements in any order, sets mask bits 1 and
 * 2, and passes them to the StatusResponse constructor, which fails unless both were seen.
 * serialize writes both elements unconditionally in index order, since there is no optional
 * element to skip.
 */
package app.signaling;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class StatusResponseSerializer implements GeneratedSerializer {
    public static final StatusResponseSerializer INSTANCE = new StatusResponseSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The count 2 matches the two addElement calls. Both flags are false, so both elements are
        // required.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.StatusResponse", INSTANCE, 2);
        pluginGeneratedSerialDescriptor.addElement("instanceId", false);
        pluginGeneratedSerialDescriptor.addElement("registeredCount", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // These are plain, non-nullable serializers, so neither element accepts null.
        return new KSerializer[]{StringSerializer.INSTANCE, IntSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        int seenMask = 0;
        boolean readNext = true;
        String instanceId = null;
        // registeredCount is 0 until it is read. The mask, not this value, tells the constructor
        // whether it arrived.
        int registeredCount = 0;
        while (readNext) {
            int index = compositeDecoderBeginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
            if (index == CompositeDecoder.DECODE_DONE) {
                readNext = false;
            } else if (index == 0) {
                instanceId = compositeDecoderBeginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0);
                seenMask |= 1;
            } else {
                // Only indices 0 and 1 are known; any other index fails.
                if (index != 1) {
                    throw new UnknownFieldException(index);
                }
                registeredCount = compositeDecoderBeginStructure.decodeIntElement(pluginGeneratedSerialDescriptor, 1);
                seenMask |= 2;
            }
        }
        // Closing comes before the constructor's mask check, so a missing element is reported only
        // after the object has been read.
        compositeDecoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new StatusResponse(seenMask, registeredCount, instanceId);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        StatusResponse value = (StatusResponse) obj;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder encoderBeginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        encoderBeginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 0, value.instanceId);
        // int element at index 1
        encoderBeginStructure.encodeIntElement(pluginGeneratedSerialDescriptor, 1, value.registeredCount);
        encoderBeginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }
}
