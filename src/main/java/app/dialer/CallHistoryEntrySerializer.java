package app.dialer;

/**
 * Serializes CallLogEntry as five fields. Indices 0–4 must agree across b(), the descriptor and
 * both encode and decode.
 */
public final class CallHistoryEntrySerializer implements Z2.D_2 {
    public static final CallHistoryEntrySerializer INSTANCE;
    public static final Z2.e0_2 descriptor;

    @Override
    public final V2.a_2[] b() {
        o2.d_2[] childSerializers = CallLogEntry.$childSerializers;
        Object[] serializers = new V2.a_2[5];
        Z2.q0_2 stringSerializer = Z2.q0_2.a;
        // Field order is number, display, kind, timestampMillis, durationSeconds. kind uses the
        // entry's own child serializer at slot 2.
        serializers[0] = stringSerializer;
        serializers[1] = stringSerializer;
        serializers[2] = childSerializers[2].getValue();
        Z2.P_2 longSerializer = Z2.P_2.a;
        serializers[3] = longSerializer;
        serializers[4] = longSerializer;
        return (V2.a_2[]) serializers;
    }

    static {
        CallHistoryEntrySerializer callHistoryEntrySerializer = new CallHistoryEntrySerializer();
        INSTANCE = callHistoryEntrySerializer;
        Z2.e0_2 entryDescriptor = new Z2.e0_2("dev.dradavan.app.CallHistoryStore.Entry", callHistoryEntrySerializer, 5);
        // These names are the keys written to stored history. Renaming or reordering them stops
        // previously saved entries from decoding.
        entryDescriptor.m("number", false);
        entryDescriptor.m("display", false);
        entryDescriptor.m("kind", false);
        entryDescriptor.m("timestampMillis", false);
        entryDescriptor.m("durationSeconds", false);
        descriptor = entryDescriptor;
    }

    @Override
    public final X2.g_2 d() {
        return descriptor;
    }

    @Override
    public final void a(b3.r_2 encoder, Object value) {
        CallLogEntry entry = (CallLogEntry) value;
        Z2.e0_2 entryDescriptor = descriptor;
        b3.r_2 structureEncoder = encoder.a(entryDescriptor);
        structureEncoder.w(entryDescriptor, 0, entry.number);
        structureEncoder.w(entryDescriptor, 1, entry.display);
        structureEncoder.s(entryDescriptor, 2, (V2.a_2) CallLogEntry.$childSerializers[2].getValue(), entry.kind);
        structureEncoder.o(entryDescriptor, 3, entry.timestampMillis);
        structureEncoder.o(entryDescriptor, 4, entry.durationSeconds);
        structureEncoder.x(entryDescriptor);
    }

    @Override
    public final Object c(Y2.b_2 decoder) {
        Z2.e0_2 entryDescriptor = descriptor;
        Y2.a_2 structureDecoder = decoder.p(entryDescriptor);
        o2.d_2[] childSerializers = CallLogEntry.$childSerializers;
        String number = null;
        boolean reading = true;
        long timestampMillis = 0;
        // Each field sets one bit (1, 2, 4, 8, 16). All five present gives 31. The mask goes to
        // the constructor so it sees which fields arrived.
        int seenMask = 0;
        String display = null;
        CallType callType = null;
        long durationSeconds = 0;
        while (reading) {
            int index = structureDecoder.n(entryDescriptor);
            // -1 marks the end of the structure. Any index above 4 throws.
            if (index == -1) {
                reading = false;
            } else if (index == 0) {
                number = structureDecoder.j(entryDescriptor, 0);
                seenMask |= 1;
            } else if (index == 1) {
                display = structureDecoder.j(entryDescriptor, 1);
                seenMask |= 2;
            } else if (index == 2) {
                callType = (CallType) structureDecoder.F(entryDescriptor, 2, (V2.a_2) childSerializers[2].getValue(), callType);
                seenMask |= 4;
            } else if (index == 3) {
                timestampMillis = structureDecoder.A(entryDescriptor, 3);
                seenMask |= 8;
            } else {
                if (index != 4) {
                    throw new V2.m_2(index);
                }
                durationSeconds = structureDecoder.A(entryDescriptor, 4);
                seenMask |= 16;
            }
        }
        // Ends the structure only after every field has been read, so the decoder's state is
        // consistent.
        structureDecoder.e(entryDescriptor);
        return new CallLogEntry(seenMask, number, display, callType, timestampMillis, durationSeconds);
    }
}
