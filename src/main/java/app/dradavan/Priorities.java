/*
 * Four process-wide TLS components, each created lazily on its first getValue by a
 * TlsComponentFactory given kind 1 to 4.
 */
package app.dradavan;

import app.dialer.TlsComponentFactory;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * TlsPlugin reads trustManager and sslContext; PushServiceImpl checks push signatures with certificate.
 */
public abstract class Priorities {
    public static final Lazy<X509Certificate> certificate = lazy(1);
    public static final Lazy<KeyStore> keyStore = lazy(2);
    public static final Lazy<X509TrustManager> trustManager = lazy(3);
    public static final Lazy<SSLContext> sslContext = lazy(4);

    /**
     * LazyKt.lazy without a mode argument is synchronized, so concurrent first reads build each
     * component only once; the cast to T is unchecked because the factory's type is not tied to T.
     */
    @SuppressWarnings("unchecked")
    private static <T> Lazy<T> lazy(int kind) {
        return (Lazy<T>) LazyKt.lazy(new TlsComponentFactory(kind));
    }
}
