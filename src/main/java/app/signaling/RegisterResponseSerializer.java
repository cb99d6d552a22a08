package app.signaling;

import Z2.q0_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Codec for RegisterResponse. Only ok is required; instanceId and error may be absent or null.
 */
public final class RegisterResponseSerializer implements Z2.D_2 {
    public static final RegisterResponseSerializer INSTANCE;
    public static final Z2.e0_2 descriptor;

    static {
        RegisterResponseSerializer registerResponseSerializer = new RegisterResponseSerializer();
        INSTANCE = registerResponseSerializer;
        Z2.e0_2 pluginGeneratedSerialDescriptor = new Z2.e0_2("dev.dradavan.signaling.RegisterResponse", registerResponseSerializer, 3);
        // Order fixes indices 0 to 2. The true flags match the constructor's optional bits 2 and
        // 4.
        pluginGeneratedSerialDescriptor.m("ok", false);
        pluginGeneratedSerialDescriptor.m("instanceId", true);
        pluginGeneratedSerialDescriptor.m("error", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void a(b3.r_2 encoder, Object value) {
        RegisterResponse response = (RegisterResponse) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(response, "value");
        Z2.e0_2 serialDescriptor = descriptor;
        b3.r_2 beginStructure = encoder.a(serialDescriptor);
        beginStructure.c(serialDescriptor, 0, response.ok);

        // Each nullable field is skipped when z(...) is false and it is null, matching the
        // constructor's null fallback.
        if (beginStructure.z(serialDescriptor) || response.instanceId != null) {
            beginStructure.q(serialDescriptor, 1, q0_2.a, response.instanceId);
        }

        if (beginStructure.z(serialDescriptor) || response.error != null) {
            beginStructure.q(serialDescriptor, 2, q0_2.a, response.error);
        }

        beginStructure.x(serialDescriptor);
    }

    @Override
    public final V2.a_2[] b() {
        // One entry per index. Indices 1 and 2 are built through w3.e_2.y to allow null.
        return new V2.a_2[]{Z2.f_2.a, w3.e_2.y(q0_2.a), w3.e_2.y(q0_2.a)};
    }

    @Override
    public final Object c(Y2.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Z2.e0_2 serialDescriptor = descriptor;
        Y2.a_2 beginStructure = decoder.p(serialDescriptor);
        String instanceId = null;
        String error = null;
        int flags = 0;
        boolean ok = false;
        boolean readNext = true;

        while (readNext) {
            // Index -1 ends the loop and unknown indices throw. A repeated key keeps the last
            // value.
            int index = beginStructure.n(serialDescriptor);
            switch (index) {
                case -1:
                    readNext = false;
                    break;
                case 0:
                    ok = beginStructure.m(serialDescriptor, 0);
                    flags |= 1;
                    break;
                case 1:
                    instanceId = (String) beginStructure.t(serialDescriptor, 1, q0_2.a, instanceId);
                    flags |= 2;
                    break;
                case 2:
                    error = (String) beginStructure.t(serialDescriptor, 2, q0_2.a, error);
                    flags |= 4;
                    break;
                default:
                    throw new V2.m_2(index);
            }
        }
        beginStructure.e(serialDescriptor);
        // The constructor takes instanceId and error before ok, unlike the index order, so these
        // arguments must not be reordered to follow the indices.
        return new RegisterResponse(flags, instanceId, error, ok);
    }

    @Override
    public final X2.g_2 d() {
        return descriptor;
    }
}
