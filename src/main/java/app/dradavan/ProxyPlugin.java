package app.dradavan;

import java.net.Proxy;

/**
 * kind selects the block j applies: 0 configures the client, any other value configures the
 * engine.
 */
public final class ProxyPlugin implements D2.l_2 {

    public final int kind;
    public final Proxy proxy;
    public final boolean allowCleartext;

    public ProxyPlugin(Proxy proxy, boolean allowCleartext, int kind) {
        this.kind = kind;
        this.proxy = proxy;
        this.allowCleartext = allowCleartext;
    }

    @Override
    public final Object j(Object obj) {
        switch (kind) {
            case 0: {
                // Client setup: installs plugins and chains the engine configuration
                K1.j_2 clientConfig = (K1.j_2) obj;
                E2.h.e(clientConfig, "$this$HttpClient");
                clientConfig.a(R1.g_2.c, new E2.s_2(12));
                clientConfig.a(T1.k_2.d, K1.c_2.e);

                // The same proxy and cleartext flag are carried into the engine step as kind 1.
                ProxyPlugin proxyPlugin = new ProxyPlugin(this.proxy, this.allowCleartext, 1);
                E2.i originalConfigure = clientConfig.d;
                // The previous configure block is passed along with the new plugin, not dropped.
                clientConfig.d = new K1.g_2((D2.l_2) originalConfigure, proxyPlugin, 0);

                return o2.u_2.a;
            }
            default: {
                // Engine setup: applies the proxy and chains the TLS configuration
                O1.b_2 engineConfig = (O1.b_2) obj;
                E2.h.e(engineConfig, "$this$engine");
                Proxy proxy = this.proxy;
                // A null proxy leaves the engine's current proxy setting untouched.
                if (proxy != null) {
                    engineConfig.a = proxy;
                }
                TlsPlugin tlsPlugin = new TlsPlugin(this.allowCleartext);
                E2.i originalConfigure = engineConfig.b;
                engineConfig.b = new K1.g_2((D2.l_2) originalConfigure, tlsPlugin, 2);

                return o2.u_2.a;
            }
        }
    }
}
