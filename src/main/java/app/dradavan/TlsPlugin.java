/*
 * OkHttp builder block that installs the socket factory of the shared SSLContext and the shared
 * trust manager from Priorities. It then limits TLS connections to version 1.3 on the MODERN_TLS
 * profile; allowCleartext also permits plain connections.
 */
package app.dradavan;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public final class TlsPlugin implements Function1<OkHttpClient.Builder, Unit> {

    public final boolean allowCleartext;

    public TlsPlugin(boolean allowCleartext) {
        this.allowCleartext = allowCleartext;
    }

    @Override
    public final Unit invoke(OkHttpClient.Builder engineConfig) {
        // The first getValue builds the context; later calls reuse it.
        SSLContext sslContext = Priorities.sslContext.getValue();
        SSLSocketFactory socketFactory = sslContext.getSocketFactory();

        X509TrustManager trustManager = Priorities.trustManager.getValue();

        engineConfig.sslSocketFactory(socketFactory, trustManager);

        // A capacity of 2 covers the TLS spec plus the optional cleartext spec.
        List<ConnectionSpec> specs = new ArrayList<>(2);
        ConnectionSpec.Builder tlsBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        tlsBuilder.tlsVersions(TlsVersion.TLS_1_3);
        specs.add(tlsBuilder.build());

        if (this.allowCleartext) {
            specs.add(ConnectionSpec.CLEARTEXT);
        }

        engineConfig.connectionSpecs(specs);

        return Unit.INSTANCE;
    }
}
