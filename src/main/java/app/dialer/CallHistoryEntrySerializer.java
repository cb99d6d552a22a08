/*
 * Converts CallLogEntry objects to and from kotlinx.serialization's structured encoding as five
 * elements: two strings, a call kind and two longs. The static block builds one shared descriptor.
 * serialize writes the elements in index order, while deserialize accepts them in whatever order
 * the decoder reports, records which ones arrived in a bit mask, and passes the values and the
 * mask to the CallLogEntry constructor. The kind element's serializer comes from CallLogEntry's
 * lazily resolved child serializer array, so childSerializers, encoding and decoding all use the
 * same one.
 */
package app.dialer;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;
import kotlin.Lazy;

/**
 * Serializes CallLogEntry as five fields. Indices 0–4 must agree across childSerializers(), the descriptor and
 * both encode and decode.
 */
public final class CallHistoryEntrySerializer implements GeneratedSerializer {
    public static final CallHistoryEntrySerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    @Override
    public final KSerializer[] childSerializers() {
        // Only slot 2 of this lazy array is read. The string and long slots use the shared
        // built-in serializers directly.
        Lazy[] childSerializers = CallLogEntry.$childSerializers;
        Object[] serializers = new KSerializer[5];
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        serializers[0] = stringSerializer;
        serializers[1] = stringSerializer;
        serializers[2] = childSerializers[2].getValue();
        LongSerializer longSerializer = LongSerializer.INSTANCE;
        serializers[3] = longSerializer;
        serializers[4] = longSerializer;
        return (KSerializer[]) serializers;
    }

    static {
        CallHistoryEntrySerializer callHistoryEntrySerializer = new CallHistoryEntrySerializer();
        INSTANCE = callHistoryEntrySerializer;
        // The serial name and the element count of 5 are fixed here. The element names added below
        // take indices 0 to 4 in the order they are added.
        PluginGeneratedSerialDescriptor entryDescriptor = new PluginGeneratedSerialDescriptor("dev.dradavan.app.CallHistoryStore.Entry", callHistoryEntrySerializer, 5);
        // The false argument marks each element as not optional.
        entryDescriptor.addElement("number", false);
        entryDescriptor.addElement("display", false);
        entryDescriptor.addElement("kind", false);
        entryDescriptor.addElement("timestampMillis", false);
        entryDescriptor.addElement("durationSeconds", false);
        descriptor = entryDescriptor;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object value) {
        CallLogEntry entry = (CallLogEntry) value;
        PluginGeneratedSerialDescriptor entryDescriptor = descriptor;
        CompositeEncoder structureEncoder = encoder.beginStructure(entryDescriptor);
        structureEncoder.encodeStringElement(entryDescriptor, 0, entry.number);
        structureEncoder.encodeStringElement(entryDescriptor, 1, entry.display);
        // Uses the same lazy child serializer as childSerializers and deserialize, so kind is
        // written and read in one format.
        structureEncoder.encodeSerializableElement(entryDescriptor, 2, (KSerializer) CallLogEntry.$childSerializers[2].getValue(), entry.kind);
        structureEncoder.encodeLongElement(entryDescriptor, 3, entry.timestampMillis);
        structureEncoder.encodeLongElement(entryDescriptor, 4, entry.durationSeconds);
        structureEncoder.endStructure(entryDescriptor);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor entryDescriptor = descriptor;
        CompositeDecoder structureDecoder = decoder.beginStructure(entryDescriptor);
        Lazy[] childSerializers = CallLogEntry.$childSerializers;
        String number = null;
        boolean reading = true;
        long timestampMillis = 0;
        // Bit n is set when element n is read: 1 for number, 2 display, 4 kind, 8 timestamp and 16
        // duration. For input that carries only number and kind, the mask ends as 1 | 4 = 5, and
        // the unseen fields keep null or 0.
        int seenMask = 0;
        String display = null;
        CallType callType = null;
        long durationSeconds = 0;
        while (reading) {
            // A repeated index overwrites the earlier value and sets the same bit again.
            int index = structureDecoder.decodeElementIndex(entryDescriptor);
            if (index == CompositeDecoder.DECODE_DONE) {
                reading = false;
            } else if (index == 0) {
                number = structureDecoder.decodeStringElement(entryDescriptor, 0);
                seenMask |= 1;
            } else if (index == 1) {
                display = structureDecoder.decodeStringElement(entryDescriptor, 1);
                seenMask |= 2;
            } else if (index == 2) {
                // The current callType is passed as the previous value. It is null unless kind
                // appeared earlier in this structure.
                callType = (CallType) structureDecoder.decodeSerializableElement(entryDescriptor, 2, (KSerializer) childSerializers[2].getValue(), callType);
                seenMask |= 4;
            } else if (index == 3) {
                timestampMillis = structureDecoder.decodeLongElement(entryDescriptor, 3);
                seenMask |= 8;
            } else {
                if (index != 4) {
                    // Any index other than 0 to 4 or DECODE_DONE stops decoding with
                    // UnknownFieldException.
                    throw new UnknownFieldException(index);
                }
                durationSeconds = structureDecoder.decodeLongElement(entryDescriptor, 4);
                seenMask |= 16;
            }
        }
        structureDecoder.endStructure(entryDescriptor);
        // The mask is passed along with the values, so the constructor learns which elements were
        // actually present in the input.
        return new CallLogEntry(seenMask, number, display, callType, timestampMillis, durationSeconds);
    }
}
