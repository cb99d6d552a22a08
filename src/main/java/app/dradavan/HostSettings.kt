package app.dradavan

import java.io.File

/**
 * The hosts, ports and server certificate that the code fixes, so that runs and tests point them
 * at this machine. Each starts from a Java system property (-Ddradavan.*), else the built-in
 * value; tests may assign them before the first connection.
 */
object HostSettings {
    /** PEM of the signaling server's certificate, trusted for TLS and push signatures in place of
     *  the built-in one (null keeps it). The property holds the PEM text or a PEM file's path. */
    @JvmField @Volatile
    var serverCert: String? = System.getProperty("dradavan.server_cert")?.let { if (it.startsWith("-----BEGIN")) it else File(it).readText() }

    /** HTTPS and websocket port of the signaling host (server_host). */
    @JvmField @Volatile
    var serverPort: Int = Integer.getInteger("dradavan.server_port", 8090)

    @JvmField @Volatile
    var stunHost: String = System.getProperty("dradavan.stun_host", "stun.l.google.com")

    @JvmField @Volatile
    var stunPort: Int = Integer.getInteger("dradavan.stun_port", 19302)

    /** The public host whose route shows this device's LAN address. */
    @JvmField @Volatile
    var routeProbeHost: String = System.getProperty("dradavan.route_probe_host", "8.8.8.8")

    /** UDP relay port on the signaling host. */
    @JvmField @Volatile
    var relayPort: Int = Integer.getInteger("dradavan.relay_port", 8091)
}
