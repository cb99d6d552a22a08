package app.dradavan;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Sets the socket factory, the trust manager and the connection specs on the engine config.
 */
public final class TlsPlugin implements D2.l_2 {

    public final boolean allowCleartext;

    public TlsPlugin(boolean allowCleartext) {
        this.allowCleartext = allowCleartext;
    }

    @Override
    public final Object j(Object obj) {
        d3.q_2 engineConfig = (d3.q_2) obj;
        E2.h.e(engineConfig, "$this$config");

        Object sslContext = Priorities.level4.getValue();
        E2.h.d(sslContext, "getValue(...)");
        SSLSocketFactory socketFactory = ((SSLContext) sslContext).getSocketFactory();
        E2.h.d(socketFactory, "getSocketFactory(...)");

        X509TrustManager trustManager = (X509TrustManager) Priorities.level3.getValue();

        engineConfig.a(socketFactory, trustManager);

        q2.c_2 builder = new q2.c_2(10);
        d3.g_2 tlsBuilder = new d3.g_2(d3.h.e);
        // The secure spec lists TLS 1.3 only.
        tlsBuilder.e(d3.z_2.TLS_1_3);
        builder.add(tlsBuilder.a());

        if (this.allowCleartext) {
            builder.add(d3.h.g);
        }

        q2.c_2 connectionSpecList = J2.g_2.f(builder);

        E2.h.e(connectionSpecList, "connectionSpecs");

        // Changing the spec list clears engineConfig.C; an identical list keeps it.
        if (!connectionSpecList.equals(engineConfig.r)) {
            engineConfig.C = null;
        }

        engineConfig.r = e3.b_2.x(connectionSpecList);

        return o2.u_2.a;
    }
}
