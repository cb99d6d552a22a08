package app.signaling;

import Z2.q0_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Codec for RequestOtpResponse. Only ok is required; the other three fields are optional.
 */
public final class RequestOtpResponseSerializer implements Z2.D_2 {
    public static final RequestOtpResponseSerializer INSTANCE;
    public static final Z2.e0_2 descriptor;

    static {
        RequestOtpResponseSerializer requestOtpResponseSerializer = new RequestOtpResponseSerializer();
        INSTANCE = requestOtpResponseSerializer;
        Z2.e0_2 pluginGeneratedSerialDescriptor = new Z2.e0_2("dev.dradavan.signaling.RequestOtpResponse", requestOtpResponseSerializer, 4);
        // Order fixes indices 0 to 3 for encode, decode and the entries returned by b().
        pluginGeneratedSerialDescriptor.m("ok", false);
        pluginGeneratedSerialDescriptor.m("cooldownSecondsRemaining", true);
        pluginGeneratedSerialDescriptor.m("dailyLimitReached", true);
        pluginGeneratedSerialDescriptor.m("error", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final void a(b3.r_2 encoder, Object value) {
        RequestOtpResponse response = (RequestOtpResponse) value;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(response, "value");
        Z2.e0_2 serialDescriptor = descriptor;
        b3.r_2 beginStructure = encoder.a(serialDescriptor);
        beginStructure.c(serialDescriptor, 0, response.ok);

        // cooldownSecondsRemaining and error are skipped when z(...) is false and they are null.
        if (beginStructure.z(serialDescriptor) || response.cooldownSecondsRemaining != null) {
            beginStructure.q(serialDescriptor, 1, Z2.K_2.a, response.cooldownSecondsRemaining);
        }

        // dailyLimitReached is written only when true or when z(...) is true. A skipped field
        // decodes to false, the local's starting value.
        if (beginStructure.z(serialDescriptor) || response.dailyLimitReached) {
            beginStructure.c(serialDescriptor, 2, response.dailyLimitReached);
        }

        if (beginStructure.z(serialDescriptor) || response.error != null) {
            beginStructure.q(serialDescriptor, 3, q0_2.a, response.error);
        }

        beginStructure.x(serialDescriptor);
    }

    @Override
    public final V2.a_2[] b() {
        V2.a_2 nullableIntSerializer = w3.e_2.y(Z2.K_2.a);
        V2.a_2 nullableStringSerializer = w3.e_2.y(q0_2.a);
        // Indices 0 and 2 share Z2.f_2.a, matching the two boolean fields. Indices 1 and 3 are
        // built through w3.e_2.y to allow null.
        return new V2.a_2[]{Z2.f_2.a, nullableIntSerializer, Z2.f_2.a, nullableStringSerializer};
    }

    @Override
    public final Object c(Y2.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Z2.e0_2 serialDescriptor = descriptor;
        Y2.a_2 beginStructure = decoder.p(serialDescriptor);
        Integer cooldown = null;
        String error = null;
        int flags = 0;
        boolean ok = false;
        boolean dailyLimitReached = false;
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
                    cooldown = (Integer) beginStructure.t(serialDescriptor, 1, Z2.K_2.a, cooldown);
                    flags |= 2;
                    break;
                case 2:
                    dailyLimitReached = beginStructure.m(serialDescriptor, 2);
                    flags |= 4;
                    break;
                case 3:
                    error = (String) beginStructure.t(serialDescriptor, 3, q0_2.a, error);
                    flags |= 8;
                    break;
                default:
                    throw new V2.m_2(index);
            }
        }
        beginStructure.e(serialDescriptor);
        // Arguments follow index order here: ok, cooldown, dailyLimitReached, error.
        return new RequestOtpResponse(flags, ok, cooldown, dailyLimitReached, error);
    }

    @Override
    public final X2.g_2 d() {
        return descriptor;
    }
}
