/*
 * Configures a Ktor OkHttp client in two chained stages. The kind 0 stage receives the
 * HttpClientConfig, installs HttpTimeout and WebSockets, and registers a kind 1 ProxyPlugin as the
 * engine block. That second stage sets the proxy on OkHttpConfig and passes a TlsPlugin to the
 * OkHttp builder configuration. Handing the wrong config type to either kind fails the cast with
 * ClassCastException.
 */
package app.dradavan;

import java.net.Proxy;

import io.ktor.client.HttpClientConfig;
import io.ktor.client.engine.okhttp.OkHttpConfig;
import io.ktor.client.plugins.HttpTimeoutKt;
import io.ktor.client.plugins.websocket.WebSockets;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * kind selects the block invoke applies: 0 configures the client, any other value configures the
 * engine.
 */
public final class ProxyPlugin implements Function1<Object, Unit> {

    public final int kind;
    public final Proxy proxy;
    /**
     * Not used in this class; it is passed down to TlsPlugin.
     */
    public final boolean allowCleartext;

    public ProxyPlugin(Proxy proxy, boolean allowCleartext, int kind) {
        this.kind = kind;
        this.proxy = proxy;
        this.allowCleartext = allowCleartext;
    }

    @Override
    public final Unit invoke(Object config) {
        switch (kind) {
            case 0: {
                // Client setup: installs plugins and chains the engine configuration
                @SuppressWarnings("unchecked")
                HttpClientConfig<OkHttpConfig> clientConfig = (HttpClientConfig<OkHttpConfig>) config;
                // Empty configuration blocks leave each plugin at its default settings.
                clientConfig.install(HttpTimeoutKt.getHttpTimeout(), timeouts -> Unit.INSTANCE);
                clientConfig.install(WebSockets.Plugin, webSockets -> Unit.INSTANCE);

                // The proxy and cleartext flag are copied into the second stage so the engine
                // block sees the same values.
                ProxyPlugin proxyPlugin = new ProxyPlugin(this.proxy, this.allowCleartext, 1);
                clientConfig.engine(proxyPlugin);

                return Unit.INSTANCE;
            }
            default: {
                // Engine setup: applies the proxy and chains the TLS configuration
                OkHttpConfig engineConfig = (OkHttpConfig) config;
                Proxy proxy = this.proxy;
                // A null proxy leaves the engine's proxy setting untouched.
                if (proxy != null) {
                    engineConfig.setProxy(proxy);
                }
                TlsPlugin tlsPlugin = new TlsPlugin(this.allowCleartext);
                engineConfig.config(tlsPlugin);

                return Unit.INSTANCE;
            }
        }
    }
}
