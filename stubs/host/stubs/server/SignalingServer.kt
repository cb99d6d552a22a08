// Stand-in for the Dradavan signaling server (the real one can't be had): the HTTPS JSON API, the
// /signal rendezvous websocket, the UDP call relay, a STUN binding responder and the push sender,
// written from the app's client calls. Loopback only. Start: see README ("The replacement signaling server").
package stubs.server

import app.dialer.AppIdentity
import app.signaling.CallRequest
import app.signaling.CancelCallRequest
import app.signaling.DeclineCallRequest
import app.signaling.PeerInfo
import app.signaling.PhoneNumberNormalizer
import app.signaling.PushCancelPayload
import app.signaling.PushWakePayload
import app.signaling.RegisterRequest
import app.signaling.RequestOtpRequest
import app.signaling.RequestSigner
import app.signaling.VerifyOtpRequest
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receive
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.DERBitString
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.AlgorithmIdentifier
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.Extensions
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.asn1.x509.Time
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.bouncycastle.util.encoders.Hex
import java.io.File
import java.math.BigInteger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import java.net.URI
import java.net.URLClassLoader
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import kotlin.concurrent.thread

/**
 * Starts the server on 8090 (HTTPS + websocket), 8091 (UDP relay) and 3478 (STUN), loopback only.
 * Ktor takes a JVM whose class path holds android.os.Build for Android, and android-all's Build
 * can't start outside Robolectric, so the server runs in a class loader that leaves android-all out.
 */
fun main() {
    val secret = AppIdentity.fixedKeyBytes()
    val urls = (SignalingServer::class.java.classLoader as URLClassLoader).urLs.filterNot { "android-all" in it.path }
    URLClassLoader(urls.toTypedArray(), ClassLoader.getPlatformClassLoader()).loadClass("stubs.server.SignalingServerKt")
        .getMethod("serve", ByteArray::class.java).invoke(null, secret)
}

fun serve(secret: ByteArray) {
    val server = SignalingServer(8090, 8091, 3478, powBits = 16, sharedSecret = secret)
    val pem = File("target/stub-server/server-cert.pem").apply { parentFile.mkdirs(); writeText(server.certificatePem) }
    println("signaling server on https://127.0.0.1:8090 (relay udp 8091, stun udp 3478), instance ${server.instanceId}")
    println("the app trusts it with -Ddradavan.server_cert=${pem.absolutePath} -Ddradavan.stun_host=127.0.0.1 -Ddradavan.stun_port=3478")
    println("codes it sends are printed here and served at https://127.0.0.1:8090/_stub/otp?number=<number>")
    Thread.currentThread().join()
}

/**
 * One instance per start: a new [instanceId] and empty state. Port 0 picks a free port (see
 * [httpPort], [relayPort], [stunPort]). The TLS key and certificate are made once per JVM.
 */
class SignalingServer(
    httpPort: Int = 0,
    relayPort: Int = 0,
    stunPort: Int = 0,
    /** Leading zero bits asked of the proof of work; 0 asks none. */
    val powBits: Int = 8,
    /** The app's request-signing key (also the relay tag key). */
    private val sharedSecret: ByteArray = AppIdentity.fixedKeyBytes(),
    private val otpCooldownMillis: Long = 60_000,
) : AutoCloseable {
    val instanceId: String = UUID.randomUUID().toString()
    val certificatePem: String get() = identity.pem

    private val json = Json { prettyPrint = true; ignoreUnknownKeys = true }
    private val random = SecureRandom()
    private val loopback = InetAddress.getByName("127.0.0.1")

    private class Challenge(val bits: Int, val expiresAt: Long)
    private class Otp(val code: String, val expiresAt: Long, var attemptsLeft: Int = 5)
    class Registration(val pushEndpoint: String, val displayName: String?)
    private class Side(val info: String, val outcome: CompletableDeferred<String?>)
    private class PendingCall(val from: String, val to: String, val createdAt: Long) {
        var declined = false
        var caller: Side? = null
        var callee: Side? = null
    }

    private val challenges = ConcurrentHashMap<String, Challenge>()
    private val otps = ConcurrentHashMap<String, Otp>()
    private val otpSends = ConcurrentHashMap<String, MutableList<Long>>()
    private val devices = ConcurrentHashMap<String, ByteArray>()
    private val registrations = ConcurrentHashMap<String, Registration>()
    private val seenNonces = ConcurrentHashMap<String, Long>()
    private val calls = ConcurrentHashMap<Int, PendingCall>()

    /** The last code sent to a number (what the user would read on WhatsApp). */
    fun otpFor(number: String): String? = otps[PhoneNumberNormalizer.normalize(number)]?.code
    fun pushEndpointOf(number: String): String? = registrations[PhoneNumberNormalizer.normalize(number)]?.pushEndpoint

    /** Hex DER SHA256withECDSA by the server's key, as on its pushes. */
    fun signHex(data: ByteArray): String =
        Hex.toHexString(Signature.getInstance("SHA256withECDSA").run { initSign(identity.keys.private); update(data); sign() })

    fun wakeJson(callId: Int, fromNumber: String, issuedAtMillis: Long): String = Json.encodeToString(
        PushWakePayload.Companion.serializer(),
        PushWakePayload(15, callId, fromNumber, issuedAtMillis, signHex(RequestSigner.buildWakeMessage(callId, fromNumber, issuedAtMillis))))

    fun cancelJson(callId: Int, issuedAtMillis: Long): String = Json.encodeToString(
        PushCancelPayload.Companion.serializer(),
        PushCancelPayload(15, callId, true, issuedAtMillis, signHex("dradavan-cancel-v1\n$callId\n$issuedAtMillis".toByteArray())))

    // ---- HTTP API (plain, on loopback, behind the TLS front) ----

    private val http: EmbeddedServer<*, *> = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
        install(WebSockets) { timeoutMillis = 120_000 }
        routing {
            post("/otp-challenge") { signed(call) { _, _ ->
                val challenge = Hex.toHexString(ByteArray(16).also(random::nextBytes))
                val expiresAt = System.currentTimeMillis() + 5 * 60_000
                challenges[challenge] = Challenge(powBits, expiresAt)
                reply("challenge" to challenge, "bits" to powBits, "expiresAtMillis" to expiresAt)
            } }
            post("/request-otp") { signed(call) { body, _ -> requestOtp(decode(RequestOtpRequest.Companion.serializer(), body)) } }
            post("/verify-otp") { signed(call) { body, deviceSig -> verifyOtp(decode(VerifyOtpRequest.Companion.serializer(), body), deviceSig) } }
            post("/register") { signed(call) { body, deviceSig -> register(decode(RegisterRequest.Companion.serializer(), body), deviceSig) } }
            get("/lookup") { signed(call) { _, _ ->
                val name = call.request.queryParameters["name"]?.trim()?.lowercase()
                reply("phoneNumber" to registrations.entries.firstOrNull { it.value.displayName?.trim()?.lowercase() == name }?.key)
            } }
            get("/number-registered") { signed(call) { _, _ ->
                reply("registered" to registrations.containsKey(PhoneNumberNormalizer.normalize(call.request.queryParameters["number"] ?: "")))
            } }
            get("/reverse-lookup") { signed(call) { _, _ ->
                reply("displayName" to registrations[PhoneNumberNormalizer.normalize(call.request.queryParameters["number"] ?: "")]?.displayName)
            } }
            get("/status") { signed(call) { _, _ -> reply("instanceId" to instanceId, "registeredCount" to registrations.size) } }
            post("/call") { signed(call) { body, deviceSig -> placeCall(decode(CallRequest.Companion.serializer(), body), deviceSig) } }
            post("/cancel") { signed(call) { body, deviceSig ->
                val r = decode(CancelCallRequest.Companion.serializer(), body)
                endCall(r.callId, r.fromNumber, r.authSignatureHex, deviceSig, caller = true)
            } }
            post("/decline") { signed(call) { body, deviceSig ->
                val r = decode(DeclineCallRequest.Companion.serializer(), body)
                endCall(r.callId, r.fromNumber, r.authSignatureHex, deviceSig, caller = false)
            } }
            // For whoever runs the server (tests, examples): the code "sent" to a number.
            get("/_stub/otp") {
                call.respondText(reply("code" to otpFor(call.request.queryParameters["number"] ?: "")), ContentType.Application.Json)
            }
            webSocket("/signal/{callId}") {
                val callId = call.parameters["callId"]?.toIntOrNull()
                val text = (incoming.receiveCatching().getOrNull() as? Frame.Text)?.readText()
                val outcome = if (callId == null || text == null) null else join(callId, text)
                if (outcome == null) {
                    close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "refused"))
                    return@webSocket
                }
                withTimeoutOrNull(70_000) { outcome.await() }?.let { send(Frame.Text(it)) }
                close(CloseReason(CloseReason.Codes.NORMAL, ""))
            }
        }
    }.start(wait = false)

    private val innerPort = runBlocking { http.engine.resolvedConnectors().first().port }

    /** Checks X-Fcap-* (HMAC over the canonical request, fresh timestamp, unseen nonce), then answers. */
    private suspend fun signed(call: ApplicationCall, handle: (body: ByteArray, deviceSig: ((ByteArray) -> Boolean)) -> String) {
        val body = call.receive<ByteArray>()
        val ts = call.request.headers["X-Fcap-Timestamp"]?.toLongOrNull()
        val nonce = call.request.headers["X-Fcap-Nonce"]
        val sig = call.request.headers["X-Fcap-Signature"]
        val canonical = if (ts != null && nonce != null) RequestSigner.buildCanonicalRequest(call.request.httpMethod.value, call.request.path(), ts, nonce, body) else null
        val now = System.currentTimeMillis()
        seenNonces.values.removeIf { now - it > 10 * 60_000 }
        val ok = canonical != null && sig != null && RequestSigner.isTimestampFresh(ts!!) &&
            MessageDigest.isEqual(RequestSigner.hmac(sharedSecret, canonical), sig.fromHex()) &&
            seenNonces.putIfAbsent(nonce!!, now) == null
        if (!ok) {
            call.respondText(reply("ok" to false, "error" to "bad request signature"), ContentType.Application.Json, HttpStatusCode.Unauthorized)
            return
        }
        val deviceSigHex = call.request.headers["X-Device-Signature"]
        val answer = try {
            handle(body) { key -> deviceSigHex != null && verifyEd25519(key, canonical!!, deviceSigHex) }
        } catch (e: Exception) {
            reply("ok" to false, "error" to "bad request: ${e.message}")
        }
        call.respondText(answer, ContentType.Application.Json)
    }

    private fun requestOtp(r: RequestOtpRequest): String {
        val number = PhoneNumberNormalizer.normalize(r.phoneNumber)
        fun refuse(error: String, cooldown: Int? = null, daily: Boolean = false) =
            reply("ok" to false, "cooldownSecondsRemaining" to cooldown, "dailyLimitReached" to daily, "error" to error)
        if (!Regex("^\\+[1-9]\\d{7,14}$").matches(number)) return refuse("invalid phone number")
        if (powBits > 0) {
            val challenge = r.powChallenge?.let { challenges.remove(it) }
            if (challenge == null || challenge.expiresAt < System.currentTimeMillis()) return refuse("proof of work required")
            val hash = MessageDigest.getInstance("SHA-256").digest("${r.powChallenge}:${r.powCounter}".toByteArray())
            if (BigInteger(1, hash).let { 256 - it.bitLength() } < challenge.bits) return refuse("bad proof of work")
        }
        val now = System.currentTimeMillis()
        val sends = otpSends.getOrPut(number) { mutableListOf() }.apply { removeIf { now - it > 24 * 3600_000 } }
        if (sends.size >= 5) return refuse("Verification code maximum attempts reached, please try again in 24h", daily = true)
        sends.lastOrNull()?.let { last ->
            if (now - last < otpCooldownMillis) return refuse("Please wait before requesting another code", ((otpCooldownMillis - (now - last) + 999) / 1000).toInt())
        }
        sends += now
        val code = "%06d".format(random.nextInt(1_000_000))
        otps[number] = Otp(code, now + 10 * 60_000)
        // The code is delivered to no device: it is only printed here and served at /_stub/otp, a
        // route that skips the request-signature check.
        println("[signaling server] verification code for $number: $code")
        return reply("ok" to true, "cooldownSecondsRemaining" to null, "dailyLimitReached" to false, "error" to null)
    }

    private fun verifyOtp(r: VerifyOtpRequest, deviceSig: (ByteArray) -> Boolean): String {
        val number = PhoneNumberNormalizer.normalize(r.phoneNumber)
        val otp = otps[number]
        if (otp == null || otp.expiresAt < System.currentTimeMillis() || otp.attemptsLeft <= 0) return okReply("no valid code for this number, request a new one")
        if (otp.code != r.code.trim()) {
            otp.attemptsLeft--
            return okReply("wrong code")
        }
        val key = r.devicePublicKeyHex?.takeIf { it.length == 64 }?.fromHex() ?: return okReply("device key missing")
        if (!deviceSig(key)) return okReply("device signature invalid")
        devices[number] = key
        otps.remove(number)
        return okReply(null)
    }

    private fun register(r: RegisterRequest, deviceSig: (ByteArray) -> Boolean): String {
        val number = PhoneNumberNormalizer.normalize(r.phoneNumber)
        fun refuse(error: String) = reply("ok" to false, "instanceId" to null, "error" to error)
        val key = devices[number] ?: return refuse("caller is not registered")
        if (!deviceSig(key)) return refuse("caller device not verified")
        val alias = r.displayName?.trim()?.takeIf { it.isNotEmpty() }
        if (alias != null && registrations.any { it.key != number && it.value.displayName?.trim()?.lowercase() == alias.lowercase() }) {
            return refuse("alias already taken")
        }
        registrations[number] = Registration(r.pushEndpoint, alias)
        return reply("ok" to true, "instanceId" to instanceId, "error" to null)
    }

    /** The call-auth signature: Ed25519 over "acmecall-signal-v1\n<callId>\n<number>". */
    private fun callAuthValid(callId: Int, number: String, sigHex: String?): Boolean {
        val key = devices[number] ?: return false
        return sigHex != null && verifyEd25519(key, "acmecall-signal-v1\n$callId\n$number".toByteArray(), sigHex)
    }

    private fun placeCall(r: CallRequest, deviceSig: (ByteArray) -> Boolean): String {
        val from = PhoneNumberNormalizer.normalize(r.fromNumber)
        val to = PhoneNumberNormalizer.normalize(r.toNumber)
        if (!registrations.containsKey(from)) return okReply("caller is not registered")
        val key = devices[from]
        if (key == null || !deviceSig(key) || !callAuthValid(r.callId, from, r.authSignatureHex)) return okReply("caller device not verified")
        val callee = registrations[to] ?: return okReply("callee is not registered")
        val now = System.currentTimeMillis()
        calls.values.removeIf { now - it.createdAt > 2 * 60_000 }
        if (calls.putIfAbsent(r.callId, PendingCall(from, to, now)) != null) return okReply("call id in use")
        if (!push(callee.pushEndpoint, wakeJson(r.callId, r.fromNumber, now))) {
            calls.remove(r.callId)
            return okReply("could not reach the callee's device")
        }
        return okReply(null)
    }

    /** /cancel (the caller gives up: cancel push, both sockets close with no outcome) or /decline (the callee refuses). */
    private fun endCall(callId: Int, fromNumber: String?, sigHex: String?, deviceSig: (ByteArray) -> Boolean, caller: Boolean): String {
        val number = PhoneNumberNormalizer.normalize(fromNumber ?: "")
        val pending = calls[callId] ?: return okReply("no such call")
        if ((if (caller) pending.from else pending.to) != number) return okReply("not a party to this call")
        val key = devices[number]
        if (key == null || !deviceSig(key) || !callAuthValid(callId, number, sigHex)) return okReply("caller device not verified")
        if (caller) {
            calls.remove(callId)
            registrations[pending.to]?.let { push(it.pushEndpoint, cancelJson(callId, System.currentTimeMillis())) }
            synchronized(pending) { listOfNotNull(pending.caller, pending.callee).forEach { it.outcome.complete(null) } }
        } else {
            synchronized(pending) {
                pending.declined = true
                pending.caller?.outcome?.complete(DECLINED)
            }
        }
        return okReply(null)
    }

    /** A side of the rendezvous arrives with its PeerInfo; null refuses it. */
    private fun join(callId: Int, text: String): CompletableDeferred<String?>? {
        val info = runCatching { json.decodeFromString(PeerInfo.Companion.serializer(), text) }.getOrNull() ?: return null
        val pending = calls[callId] ?: return null
        val number = PhoneNumberNormalizer.normalize(info.fromNumber ?: return null)
        if (info.callId != callId || !callAuthValid(callId, number, info.authSignatureHex)) return null
        val isCaller = number == pending.from
        if (!isCaller && number != pending.to) return null
        val side = Side(text, CompletableDeferred())
        synchronized(pending) {
            if (isCaller) { pending.caller?.outcome?.complete(null); pending.caller = side }
            else { pending.callee?.outcome?.complete(null); pending.callee = side }
            if (isCaller && pending.declined) {
                side.outcome.complete(DECLINED)
                calls.remove(callId, pending)
            }
            val caller = pending.caller
            val callee = pending.callee
            if (!pending.declined && caller != null && callee != null) {
                caller.outcome.complete(callee.info)
                callee.outcome.complete(caller.info)
                calls.remove(callId, pending)
            }
        }
        return side.outcome
    }

    /** POSTs a push body to an endpoint on this machine; true when it was taken (2xx). */
    private fun push(endpoint: String, body: String): Boolean = try {
        val url = URI(endpoint).toURL()
        // Unlike a Web Push sender, which delivers to any push service, an endpoint off loopback
        // is refused here, and placeCall then answers that the callee could not be reached.
        if (!InetAddress.getByName(url.host).isLoopbackAddress) {
            println("[signaling server] not pushing to non-loopback endpoint $endpoint")
            false
        } else {
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            // The body goes out as plain JSON with no Web Push message encryption, though TTL and
            // Urgency are set as a Web Push request carries them.
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("TTL", "60")
            conn.setRequestProperty("Urgency", "high")
            conn.outputStream.use { it.write(body.toByteArray()) }
            (conn.responseCode in 200..299).also { conn.disconnect() }
        }
    } catch (e: Exception) {
        false
    }

    // ---- TLS front: TLS 1.3 with the server's certificate, bytes passed to the plain API ----

    private val tls: SSLServerSocket = run {
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setKeyEntry("server", identity.keys.private, CharArray(0), arrayOf(identity.certificate))
        }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, CharArray(0)) }
        val context = SSLContext.getInstance("TLSv1.3").apply { init(kmf.keyManagers, null, null) }
        (context.serverSocketFactory.createServerSocket(httpPort, 50, loopback) as SSLServerSocket).apply { enabledProtocols = arrayOf("TLSv1.3") }
    }
    val httpPort: Int = tls.localPort
    val baseUrl: String = "https://127.0.0.1:${tls.localPort}"

    init {
        thread(isDaemon = true, name = "stub-tls") {
            while (!tls.isClosed) {
                val outer = runCatching { tls.accept() }.getOrNull() ?: break
                thread(isDaemon = true) {
                    runCatching {
                        Socket(loopback, innerPort).use { inner ->
                            thread(isDaemon = true) { runCatching { outer.getInputStream().copyTo(inner.getOutputStream()) }; runCatching { inner.shutdownOutput() } }
                            runCatching { inner.getInputStream().copyTo(outer.getOutputStream()) }
                        }
                    }
                    runCatching { outer.close() }
                }
            }
        }
    }

    // ---- UDP relay: datagrams "callId (4, BE) | HMAC-SHA256(secret, callId)[0..8] | payload" ----

    private val relay = DatagramSocket(InetSocketAddress(loopback, relayPort))
    val relayPort: Int = relay.localPort
    private class RelayCall(val peers: MutableList<SocketAddress> = mutableListOf(), var lastSeen: Long = 0)
    private val relayCalls = HashMap<Int, RelayCall>()

    init {
        thread(isDaemon = true, name = "stub-relay") {
            val buf = ByteArray(65536)
            while (!relay.isClosed) {
                val packet = DatagramPacket(buf, buf.size)
                runCatching { relay.receive(packet) }.onFailure { return@thread }
                if (packet.length < 12) continue
                val data = packet.data.copyOf(packet.length)
                val callId = BigInteger(data.copyOfRange(0, 4)).toInt()
                if (!MessageDigest.isEqual(RequestSigner.hmac(sharedSecret, data.copyOfRange(0, 4)).copyOf(8), data.copyOfRange(4, 12))) continue
                val now = System.currentTimeMillis()
                relayCalls.values.removeIf { now - it.lastSeen > 60_000 }
                val rc = relayCalls.getOrPut(callId) { RelayCall() }
                rc.lastSeen = now
                if (packet.socketAddress !in rc.peers) {
                    if (rc.peers.size >= 2) continue
                    rc.peers += packet.socketAddress
                }
                val other = rc.peers.firstOrNull { it != packet.socketAddress } ?: continue
                if (data.size > 12) runCatching { relay.send(DatagramPacket(data, 12, data.size - 12, other)) }
            }
        }
    }

    // ---- STUN: answers a Binding Request with the sender's XOR-MAPPED-ADDRESS (IPv4) ----

    private val stun = DatagramSocket(InetSocketAddress(loopback, stunPort))
    val stunPort: Int = stun.localPort

    init {
        thread(isDaemon = true, name = "stub-stun") {
            val buf = ByteArray(1500)
            while (!stun.isClosed) {
                val packet = DatagramPacket(buf, buf.size)
                runCatching { stun.receive(packet) }.onFailure { return@thread }
                val d = packet.data
                if (packet.length < 20 || d[0].toInt() != 0 || d[1].toInt() != 1) continue
                // Unlike a full STUN server, a sender with an IPv6 address gets no answer at all;
                // only IPv4 addresses are mapped.
                val address = (packet.address.address.takeIf { it.size == 4 }) ?: continue
                val cookie = d.copyOfRange(4, 8)
                val port = packet.port xor 0x2112
                // The reply is a Binding Success Response (type 0x0101) with XOR-MAPPED-ADDRESS as
                // its only attribute, 12 bytes long, echoing the request's cookie and transaction
                // ID; the port is XORed with 0x2112 and the address with the request's cookie
                // bytes, so port 50000 (0xC350) goes out as 0xE242, which is 57922.
                val reply = byteArrayOf(0x01, 0x01, 0, 12) + d.copyOfRange(4, 20) +
                    byteArrayOf(0, 0x20, 0, 8, 0, 1, (port shr 8).toByte(), port.toByte()) +
                    ByteArray(4) { (address[it].toInt() xor cookie[it].toInt()).toByte() }
                runCatching { stun.send(DatagramPacket(reply, reply.size, packet.socketAddress)) }
            }
        }
    }

    override fun close() {
        runCatching { tls.close() }
        relay.close()
        stun.close()
        http.stop(0, 1000)
    }

    // ---- helpers ----

    private fun <T> decode(serializer: KSerializer<T>, body: ByteArray): T = json.decodeFromString(serializer, body.decodeToString())

    private fun okReply(error: String?) = reply("ok" to (error == null), "error" to error)

    private fun reply(vararg fields: Pair<String, Any?>): String = json.encodeToString(JsonElement.serializer(), buildJsonObject {
        for ((k, v) in fields) put(k, when (v) {
            null -> JsonNull
            is Boolean -> JsonPrimitive(v)
            is Number -> JsonPrimitive(v)
            else -> JsonPrimitive(v.toString())
        })
    })

    private fun verifyEd25519(key: ByteArray, data: ByteArray, sigHex: String): Boolean = runCatching {
        Ed25519Signer().run { init(false, Ed25519PublicKeyParameters(key, 0)); update(data, 0, data.size); verifySignature(sigHex.fromHex()) }
    }.getOrDefault(false)

    private class Identity(val keys: KeyPair, val certificate: X509Certificate) {
        val pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(certificate.encoded) + "\n-----END CERTIFICATE-----\n"
    }

    companion object {
        private const val DECLINED = "{\n    \"declined\": true\n}"

        /** The server's EC P-256 key and self-signed certificate (SAN localhost, 127.0.0.1), made once per JVM. */
        private val identity: Identity by lazy {
            val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            val name = X500Name("CN=localhost, O=Dradavan replacement signaling server")
            val algorithm = AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256)
            val now = System.currentTimeMillis()
            val tbs = V3TBSCertificateGenerator().apply {
                setSerialNumber(ASN1Integer(BigInteger(63, SecureRandom())))
                setSignature(algorithm)
                setIssuer(name)
                setSubject(name)
                setStartDate(Time(Date(now - 86_400_000)))
                setEndDate(Time(Date(now + 3650L * 86_400_000)))
                setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.public.encoded))
                setExtensions(Extensions(Extension(Extension.subjectAlternativeName, false, DEROctetString(GeneralNames(
                    arrayOf(GeneralName(GeneralName.dNSName, "localhost"), GeneralName(GeneralName.iPAddress, "127.0.0.1")))))))
            }.generateTBSCertificate()
            val signature = Signature.getInstance("SHA256withECDSA").run { initSign(keys.private); update(tbs.encoded); sign() }
            val der = DERSequence(arrayOf(tbs, algorithm, DERBitString(signature))).encoded
            Identity(keys, CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate)
        }

        private fun String.fromHex() = ByteArray(length / 2) { substring(2 * it, 2 * it + 2).toInt(16).toByte() }
    }
}
