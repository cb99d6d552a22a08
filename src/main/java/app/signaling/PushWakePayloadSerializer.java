package app.signaling;

import Z2.q0_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stateless codec for PushWakePayload. INSTANCE and descriptor are built once in the static block
 * and shared.
 */
public final class PushWakePayloadSerializer implements Z2.D_2 {
    public static final PushWakePayloadSerializer INSTANCE;
    public static final Z2.e0_2 descriptor;

    static {
        PushWakePayloadSerializer pushWakePayloadSerializer = new PushWakePayloadSerializer();
        INSTANCE = pushWakePayloadSerializer;
        Z2.e0_2 pluginGeneratedSerialDescriptor = new Z2.e0_2("dev.dradavan.signaling.PushWakePayload", pushWakePayloadSerializer, 4);
        // Registration order fixes the indices 0 to 3 used by the encode calls and the decode
        // switch. The true flags mark the two fields the constructor treats as optional.
        pluginGeneratedSerialDescriptor.m("callId", false);
        pluginGeneratedSerialDescriptor.m("fromNumber", false);
        pluginGeneratedSerialDescriptor.m("issuedAtMillis", true);
        pluginGeneratedSerialDescriptor.m("signatureHex", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void a(b3.r_2 encoder, Object value) {
        PushWakePayload payload = (PushWakePayload) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(payload, "value");
        Z2.e0_2 serialDescriptor = descriptor;
        b3.r_2 beginStructure = encoder.a(serialDescriptor);
        beginStructure.m(0, payload.callId, serialDescriptor);
        beginStructure.w(serialDescriptor, 1, payload.fromNumber);

        // An optional field is skipped only when z(...) is false and the value equals the
        // constructor's fallback (0 or null). A round trip therefore still gives an equal object.
        if (beginStructure.z(serialDescriptor) || payload.issuedAtMillis != 0) {
            beginStructure.o(serialDescriptor, 2, payload.issuedAtMillis);
        }

        if (beginStructure.z(serialDescriptor) || payload.signatureHex != null) {
            beginStructure.q(serialDescriptor, 3, q0_2.a, payload.signatureHex);
        }

        beginStructure.x(serialDescriptor);
    }

    @Override
    public final V2.a_2[] b() {
        q0_2 stringSerializer = q0_2.a;
        // One entry per property in index order. The entry built through w3.e_2.y sits at index 3,
        // the only field here that may be null.
        V2.a_2 nullableSerializer = w3.e_2.y(stringSerializer);
        return new V2.a_2[]{Z2.K_2.a, stringSerializer, Z2.P_2.a, nullableSerializer};
    }

    @Override
    public final Object c(Y2.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Z2.e0_2 serialDescriptor = descriptor;
        Y2.a_2 beginStructure = decoder.p(serialDescriptor);
        String fromNumber = null;
        String signature = null;
        int callId = 0;
        long issuedAt = 0;
        int flags = 0;
        boolean readNext = true;

        while (readNext) {
            // Index -1 ends the loop, and any index outside 0 to 3 throws. A repeated index
            // overwrites the earlier value.
            int index = beginStructure.n(serialDescriptor);
            switch (index) {
                case -1:
                    readNext = false;
                    break;
                case 0:
                    callId = beginStructure.u(serialDescriptor, 0);
                    // Each flag bit matches the seen bit the constructor checks. Bits 1 and 2 are
                    // required.
                    flags |= 1;
                    break;
                case 1:
                    fromNumber = beginStructure.j(serialDescriptor, 1);
                    flags |= 2;
                    break;
                case 2:
                    issuedAt = beginStructure.A(serialDescriptor, 2);
                    flags |= 4;
                    break;
                case 3:
                    flags |= 8;
                    signature = (String) beginStructure.t(serialDescriptor, 3, q0_2.a, signature);
                    break;
                default:
                    throw new V2.m_2(index);
            }
        }
        beginStructure.e(serialDescriptor);
        return new PushWakePayload(flags, callId, fromNumber, issuedAt, signature);
    }

    @Override
    public final X2.g_2 d() {
        return descriptor;
    }
}
