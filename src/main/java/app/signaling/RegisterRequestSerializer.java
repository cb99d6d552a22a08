package app.signaling;

import Z2.q0_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Codec for RegisterRequest with three properties, of which only displayName is optional.
 */
public final class RegisterRequestSerializer implements Z2.D_2 {
    public static final RegisterRequestSerializer INSTANCE;
    public static final Z2.e0_2 descriptor;

    static {
        RegisterRequestSerializer registerRequestSerializer = new RegisterRequestSerializer();
        INSTANCE = registerRequestSerializer;
        Z2.e0_2 pluginGeneratedSerialDescriptor = new Z2.e0_2("dev.dradavan.signaling.RegisterRequest", registerRequestSerializer, 3);
        // Order fixes indices 0 to 2. The true flag on displayName matches the constructor's
        // optional bit 4.
        pluginGeneratedSerialDescriptor.m("phoneNumber", false);
        pluginGeneratedSerialDescriptor.m("pushEndpoint", false);
        pluginGeneratedSerialDescriptor.m("displayName", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void a(b3.r_2 encoder, Object value) {
        RegisterRequest request = (RegisterRequest) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(request, "value");
        Z2.e0_2 serialDescriptor = descriptor;
        b3.r_2 beginStructure = encoder.a(serialDescriptor);
        beginStructure.w(serialDescriptor, 0, request.phoneNumber);
        beginStructure.w(serialDescriptor, 1, request.pushEndpoint);
        // displayName is omitted when z(...) is false and the name is null, the same value the
        // constructor assigns when bit 4 is absent.
        if (beginStructure.z(serialDescriptor) || request.displayName != null) {
            beginStructure.q(serialDescriptor, 2, q0_2.a, request.displayName);
        }
        beginStructure.x(serialDescriptor);
    }

    @Override
    public final V2.a_2[] b() {
        q0_2 stringSerializer = q0_2.a;
        // One entry per index. Only index 2, built through w3.e_2.y, allows null.
        return new V2.a_2[]{stringSerializer, stringSerializer, w3.e_2.y(stringSerializer)};
    }

    @Override
    public final Object c(Y2.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Z2.e0_2 serialDescriptor = descriptor;
        Y2.a_2 beginStructure = decoder.p(serialDescriptor);
        String displayName = null;
        String pushEndpoint = null;
        String phoneNumber = null;
        int flags = 0;
        boolean readNext = true;

        while (readNext) {
            // Index -1 ends the loop and unknown indices throw. A repeated key overwrites the
            // earlier value and leaves its bit set.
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
                    pushEndpoint = beginStructure.j(serialDescriptor, 1);
                    flags |= 2;
                    break;
                case 2:
                    displayName = (String) beginStructure.t(serialDescriptor, 2, q0_2.a, displayName);
                    flags |= 4;
                    break;
                default:
                    throw new V2.m_2(index);
            }
        }
        beginStructure.e(serialDescriptor);
        // A missing phoneNumber or pushEndpoint leaves bit 1 or 2 clear, so the constructor
        // rejects the result.
        return new RegisterRequest(flags, phoneNumber, pushEndpoint, displayName);
    }

    @Override
    public final X2.g_2 d() {
        return descriptor;
    }
}
