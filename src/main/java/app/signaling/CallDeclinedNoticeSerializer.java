package app.signaling;

import kotlin.jvm.internal.Intrinsics;

/**
 * Codec for CallDeclinedNotice, whose single boolean property is required.
 */
public final class CallDeclinedNoticeSerializer implements Z2.D_2 {
    public static final CallDeclinedNoticeSerializer INSTANCE;
    public static final Z2.e0_2 descriptor;

    static {
        CallDeclinedNoticeSerializer callDeclinedNoticeSerializer = new CallDeclinedNoticeSerializer();
        INSTANCE = callDeclinedNoticeSerializer;
        Z2.e0_2 pluginGeneratedSerialDescriptor = new Z2.e0_2("dev.dradavan.signaling.CallDeclinedNotice", callDeclinedNoticeSerializer, 1);
        // Index 0 is the only property, and false marks it required, matching the constructor's
        // bit 1.
        pluginGeneratedSerialDescriptor.m("declined", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void a(b3.r_2 encoder, Object value) {
        CallDeclinedNotice notice = (CallDeclinedNotice) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(notice, "value");
        Z2.e0_2 serialDescriptor = descriptor;
        b3.r_2 beginStructure = encoder.a(serialDescriptor);
        beginStructure.c(serialDescriptor, 0, notice.declined);
        beginStructure.x(serialDescriptor);
    }

    @Override
    public final V2.a_2[] b() {
        return new V2.a_2[]{Z2.f_2.a};
    }

    @Override
    public final Object c(Y2.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Z2.e0_2 serialDescriptor = descriptor;
        Y2.a_2 beginStructure = decoder.p(serialDescriptor);
        int flags = 0;
        boolean declined = false;
        boolean readNext = true;

        while (readNext) {
            int index = beginStructure.n(serialDescriptor);
            // -1 ends the loop, and any index other than 0 throws.
            if (index == -1) {
                readNext = false;
            } else {
                if (index != 0) {
                    throw new V2.m_2(index);
                }
                declined = beginStructure.m(serialDescriptor, 0);
                // Assigning 1 rather than or-ing is enough with a single property. A repeated key
                // keeps the last value.
                flags = 1;
            }
        }
        beginStructure.e(serialDescriptor);
        // An empty body leaves flags at 0, so the constructor rejects it.
        return new CallDeclinedNotice(flags, declined);
    }

    @Override
    public final X2.g_2 d() {
        return descriptor;
    }
}
