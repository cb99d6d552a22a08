/*
 * Converts CallDeclinedNotice to and from any kotlinx.serialization format as a structure with one
 * required boolean element at index 0. The static block builds the singleton and its descriptor.
 * serialize writes that element between beginStructure and endStructure. deserialize reads indices
 * until DECODE_DONE and leaves it to the notice's mask constructor to reject a missing element.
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
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class CallDeclinedNoticeSerializer implements GeneratedSerializer {
    public static final CallDeclinedNoticeSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        CallDeclinedNoticeSerializer callDeclinedNoticeSerializer = new CallDeclinedNoticeSerializer();
        INSTANCE = callDeclinedNoticeSerializer;
        // The singleton is handed to its own descriptor, so it must exist first. The element count
        // 1 must equal the number of addElement calls that follow.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.signaling.CallDeclinedNotice", callDeclinedNoticeSerializer, 1);
        // false marks the element as required. Index 0, set by this call's position, is the one
        // used in encode, decode and childSerializers.
        pluginGeneratedSerialDescriptor.addElement("declined", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        CallDeclinedNotice notice = (CallDeclinedNotice) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        // The cast runs first, so a value of another type fails with ClassCastException. A null
        // passes the cast and is rejected here.
        Intrinsics.checkNotNullParameter(notice, "value");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
        beginStructure.encodeBooleanElement(serialDescriptor, 0, notice.declined);
        beginStructure.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{BooleanSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        PluginGeneratedSerialDescriptor serialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        int flags = 0;
        boolean declined = false;
        boolean readNext = true;

        while (readNext) {
            int index = beginStructure.decodeElementIndex(serialDescriptor);
            if (index == CompositeDecoder.DECODE_DONE) {
                readNext = false;
            } else {
                if (index != 0) {
                    throw new UnknownFieldException(index);
                }
                declined = beginStructure.decodeBooleanElement(serialDescriptor, 0);
                // Assigning 1 instead of OR-ing is enough because index 0 owns the only bit. A
                // repeated element just overwrites declined.
                flags = 1;
            }
        }
        // endStructure closes the structure before the object is built. A missing element is
        // reported afterwards, by the constructor.
        beginStructure.endStructure(serialDescriptor);
        return new CallDeclinedNotice(flags, declined);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }
}
