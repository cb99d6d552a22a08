/*
 * Builds a new TLS-related object on each invoke, chosen by kind: a serializer for CallType, the
 * server certificate parsed from PEM, a key store holding one certificate, an X.509 trust manager,
 * or a TLS 1.3 context. Kinds 2 and 3 and the default case do not call each other. Each reads its
 * input from the matching Priorities value at the moment invoke runs. The file-level suppression
 * lets the code construct kotlinx.serialization's internal EnumSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dialer

import app.dradavan.HostSettings
import app.dradavan.Priorities
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.serialization.internal.EnumSerializer

// Certificate trusted for the signaling connection
// (HostSettings.serverCert, when set, is trusted in its place)
private const val cert = "-----BEGIN CERTIFICATE-----\nMIIBujCCAWKgAwIBAgIJANRcbhs7h8HEMAoGCCqGSM49BAMCMDkxGDAWBgNVBAoT\nD0Zyb25pYyBJbnRlcm5hbDEdMBsGA1UEAxMUc2lnbmFsaW5nLmZyb25pYy5uZXQw\nHhcNMjYwOTAyMjAyMTEzWhcNMzYwODMwMjAyMTEzWjA5MRgwFgYDVQQKEw9Gcm9u\naWMgSW50ZXJuYWwxHTAbBgNVBAMTFHNpZ25hbGluZy5mcm9uaWMubmV0MFkwEwYH\nKoZIzj0CAQYIKoZIzj0DAQcDQgAEJS+hpSNQWKxOHc1tEdCJP/OoDPUwgfT6XYeJ\nLA2h6yp3wexvp4bnr6mmaQJWU+BxTKifVpzK8YRH/88AwxsW3aNTMFEwHQYDVR0O\nBBYEFM5iO/vNX3xtI5kMgA98PfcpruvjMDAGA1UdEQQpMCeCFHNpZ25hbGluZy5m\ncm9uaWMubmV0gglsb2NhbGhvc3SHBH8AAAEwCgYIKoZIzj0EAwIDRgAwQwIgIJf3\npMs69Dpj23Q6RtMYLuQlEnP06KURPpNijiFqPJ0CH1fx9xpXbkb+/Yydalct9Boh\nYYjDuPRLsSFPbpiJrZM=\n-----END CERTIFICATE-----"

// kind: 0 enum serializer, 1 certificate, 2 key store, 3 trust manager, else TLS context
class TlsComponentFactory(private val kind: Int) : () -> Any {

    override fun invoke(): Any = when(kind) {
        // The string is the serial name recorded for these enum values.
        0 -> EnumSerializer("dev.dradavan.app.CallHistoryStore.Kind", CallType.values())
        1 -> CertificateFactory.getInstance("X.509")
            .generateCertificate(ByteArrayInputStream((HostSettings.serverCert ?: cert).toByteArray(Charsets.UTF_8))) as X509Certificate
        // load(null, null) starts an empty store, and the one entry sits under a fixed alias.
        2 -> KeyStore.getInstance(KeyStore.getDefaultType())
            .apply { load(null, null); setCertificateEntry("dradavan-signaling", Priorities.certificate.value) }
        // first() throws if the factory yields no X509TrustManager.
        3 -> TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(Priorities.keyStore.value) }.trustManagers
            .filterIsInstance<X509TrustManager>().first()
        else -> SSLContext.getInstance("TLSv1.3")
            .apply { init(null, arrayOf(Priorities.trustManager.value), SecureRandom()) }
    }

}
