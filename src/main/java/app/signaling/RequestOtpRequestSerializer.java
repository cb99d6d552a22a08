package app.signaling;

import Z2.q0_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Codec for RequestOtpRequest. Only phoneNumber is required; powChallenge and powCounter may be
 * absent or null.
 */
public final class RequestOtpRequestSerializer implements Z2.D_2 {
    public static final RequestOtpRequestSerializer INSTANCE;
    public static final Z2.e0_2 descriptor;

    static {
        RequestOtpRequestSerializer requestOtpRequestSerializer = new RequestOtpRequestSerializer();
        INSTANCE = requestOtpRequestSerializer;
        Z2.e0_2 pluginGeneratedSerialDescriptor = new Z2.e0_2("dev.dradavan.signaling.RequestOtpRequest", requestOtpRequestSerializer, 3);
        // Order fixes indices 0 to 2. The true flags match the constructor's optional bits 2 and
        // 4.
        pluginGeneratedSerialDescriptor.m("phoneNumber", false);
        pluginGeneratedSerialDescriptor.m("powChallenge", true);
        pluginGeneratedSerialDescriptor.m("powCounter", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void a(b3.r_2 encoder, Object value) {
        RequestOtpRequest request = (RequestOtpRequest) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(request, "value");
        Z2.e0_2 serialDescriptor = descriptor;
        b3.r_2 beginStructure = encoder.a(serialDescriptor);
        beginStructure.w(serialDescriptor, 0, request.phoneNumber);

        // Each optional field is skipped when z(...) is false and the value is null, the
        // constructor's fallback, so a round trip gives an equal object.
        if (beginStructure.z(serialDescriptor) || request.powChallenge != null) {
            beginStructure.q(serialDescriptor, 1, q0_2.a, request.powChallenge);
        }

        if (beginStructure.z(serialDescriptor) || request.powCounter != null) {
            beginStructure.q(serialDescriptor, 2, Z2.P_2.a, request.powCounter);
        }

        beginStructure.x(serialDescriptor);
    }

    @Override
    public final V2.a_2[] b() {
        q0_2 stringSerializer = q0_2.a;
        // One entry per index. Indices 1 and 2 are built through w3.e_2.y, and the Z2.P_2.a inside
        // index 2 is the same one the decode step casts to Long.
        return new V2.a_2[]{stringSerializer, w3.e_2.y(stringSerializer), w3.e_2.y(Z2.P_2.a)};
    }

    @Override
    public final Object c(Y2.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Z2.e0_2 serialDescriptor = descriptor;
        Y2.a_2 beginStructure = decoder.p(serialDescriptor);
        String phoneNumber = null;
        String powChallenge = null;
        Long powCounter = null;
        int flags = 0;
        boolean readNext = true;

        while (readNext) {
            // Index -1 ends the loop and unknown indices throw. A repeated key keeps the last
            // value and its bit.
            int index = beginStructure.n(serialDescriptor);
            switch (index) {
                case -1:
                    readNext = false;
                    break;
                case 0:
                    phoneNumber = beginStructure.j(serialDescriptor, 0);
                    flags |= 1;
                    break;
                case 1:
                    flags |= 2;
                    powChallenge = (String) beginStructure.t(serialDescriptor, 1, q0_2.a, powChallenge);
                    break;
                case 2:
                    powCounter = (Long) beginStructure.t(serialDescriptor, 2, Z2.P_2.a, powCounter);
                    flags |= 4;
                    break;
                default:
                    throw new V2.m_2(index);
            }
        }
        beginStructure.e(serialDescriptor);
        // Without phoneNumber, bit 1 stays clear and the constructor rejects the result.
        return new RequestOtpRequest(flags, phoneNumber, powChallenge, powCounter);
    }

    @Override
    public final X2.g_2 d() {
        return descriptor;
    }
}
