/*
 * Wraps one Ktor HTTP client for a signaling server: OTP request and verification, registration,
 * name and number lookups, and placing, cancelling and declining calls as signed JSON requests,
 * plus a WebSocket exchange of peer details. Every HTTP call goes through addSignatureHeaders.
 * When a shared secret is set, it adds timestamp, nonce and signature headers, and with device
 * keys it also adds an Ed25519 signature over the canonical request. Call-related methods also
 * sign a message made of a fixed prefix, the call id and the normalized caller number with the
 * device private key. Each request body is encoded once to a string that is both signed and sent,
 * and responses are decoded with the shared Json instance.
 */
package app.client

import app.crypto.DeviceKeyPair
import app.dradavan.ProofOfWorkSolver
import app.dradavan.ProxyPlugin
import app.signaling.CallRequest
import app.signaling.CallResponse
import app.signaling.CancelCallRequest
import app.signaling.CancelCallResponse
import app.signaling.DeclineCallRequest
import app.signaling.DeclineCallResponse
import app.signaling.NameLookupResponse
import app.signaling.NumberRegisteredResponse
import app.signaling.OtpChallengeResponse
import app.signaling.PeerInfo
import app.signaling.PhoneNumberNormalizer
import app.signaling.RegisterRequest
import app.signaling.RegisterResponse
import app.signaling.RequestOtpRequest
import app.signaling.RequestOtpResponse
import app.signaling.RequestSigner
import app.signaling.ReverseNameLookupResponse
import app.signaling.StatusResponse
import app.signaling.VerifyOtpRequest
import app.signaling.VerifyOtpResponse
import app.dradavan.CallResponse as SignalOutcome
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import java.net.Proxy

/**
 * Both secret and keys may be null: without secret no signature headers are added at all, and
 * without keys the call methods send null signature fields and verifyOtp sends a null public key.
 */
class SignalClient(
    val serverBaseUrl: String,
    proxy: Proxy?,
    val secret: ByteArray?,
    val keys: DeviceKeyPair?,
) : AutoCloseable {
    val httpClient: HttpClient = serverBaseUrl.startsWith("http://", ignoreCase = true).let { plainHttp ->
        HttpClient {
            engine {
                this.proxy = proxy
            }
            // the OkHttp engine's SOCKS proxy (none: direct) and TLS 1.3 pinned to the server's certificate
            ProxyPlugin(proxy, plainHttp, 0).invoke(this)
            install(WebSockets)
            // Redirects are followed only when the base URL is not plain http.
            followRedirects = !plainHttp
        }
    }
    /**
     * prettyPrint makes request bodies multi-line, and those exact bytes are what get signed;
     * ignoreUnknownKeys lets responses carry fields the response classes do not declare.
     */
    val json: Json = Json {
        prettyPrint = true
        ignoreUnknownKeys = true
    }

    /**
     * Closing releases the single HttpClient, so no request method can be used afterwards.
     */
    override fun close() {
        httpClient.close()
    }

    suspend fun requestOtp(phoneNumber: String): RequestOtpResponse {
        // Any failure fetching the challenge is swallowed, and the OTP request then goes out
        // without proof-of-work fields.
        val challenge = runCatching {
            challengeOtp()
        }.getOrNull()
        // A challenge with bits of zero or less is treated like no challenge, so powChallenge and
        // powCounter are either both set or both null.
        val powChallenge = challenge?.takeIf { it.bits > 0 }?.challenge
        val powCounter = challenge?.takeIf { it.bits > 0 }?.let {
            // The solver is cast to a suspend block and run on the IO dispatcher, and its Long
            // result becomes the counter.
            withContext(Dispatchers.IO, ProofOfWorkSolver(it, null) as suspend CoroutineScope.() -> Long)
        }
        // The payload string is built once and used for both the signature and the body, so the
        // signed bytes match the sent bytes exactly.
        val payload = json.encodeToString(
            RequestOtpRequest.serializer(),
            RequestOtpRequest(
                phoneNumber,
                powChallenge,
                powCounter,
            )
        )
        val response = httpClient.post("$serverBaseUrl/request-otp") {
            contentType(ContentType.Application.Json)
            addSignatureHeaders(
                method = "POST",
                path = "/request-otp",
                body = payload.toByteArray(),
            )
            setBody(payload)
        }
        return json.decodeFromString(RequestOtpResponse.serializer(), response.bodyAsText())
    }
    suspend fun verifyOtp(phoneNumber: String, code: String): VerifyOtpResponse {
        // Each key byte becomes two lowercase hex digits, with negative bytes shown unsigned, e.g.
        // 0x0A gives "0a" and -1 gives "ff".
        val devicePublicKey = keys?.publicKey?.joinToString("") { "%02x".format(it) }
        val payload = json.encodeToString(
            VerifyOtpRequest.serializer(),
            VerifyOtpRequest(
                phoneNumber,
                code,
                devicePublicKey,
            )
        )
        val response = httpClient.post("$serverBaseUrl/verify-otp") {
            contentType(ContentType.Application.Json)
            addSignatureHeaders(
                method = "POST",
                path = "/verify-otp",
                body = payload.toByteArray(),
            )
            setBody(payload)
        }
        return json.decodeFromString(VerifyOtpResponse.serializer(), response.bodyAsText())
    }
    suspend fun register(phoneNumber: String, pushEndpoint: String, displayName: String?): RegisterResponse {
        val req = RegisterRequest(phoneNumber, pushEndpoint, displayName)
        val body = json.encodeToString(RegisterRequest.serializer(), req)
        val resp = httpClient.post("$serverBaseUrl/register") {
            contentType(ContentType.Application.Json)
            addSignatureHeaders("POST", "/register", body.toByteArray())
            setBody(body)
        }
        val text = resp.bodyAsText()
        return json.decodeFromString(RegisterResponse.serializer(), text)
    }

    suspend fun challengeOtp(): OtpChallengeResponse {
        val response = httpClient.post("$serverBaseUrl/otp-challenge") {
            contentType(ContentType.Application.Json)
            // The signature covers zero bytes, matching the empty body set on the next line.
            addSignatureHeaders("POST", "/otp-challenge", ByteArray(0))
            setBody("")
        }
        return json.decodeFromString(OtpChallengeResponse.serializer(), response.bodyAsText())
    }

    suspend fun lookup(name: String): String? {
        // The name goes in the query string, while the signed path is the bare "/lookup" with an
        // empty body, so the query value is not part of the signed data.
        val resp = httpClient.get("$serverBaseUrl/lookup") {
            parameter("name", name)
            addSignatureHeaders("GET", "/lookup", ByteArray(0))
        }
        val text = resp.bodyAsText()
        val found = json.decodeFromString(NameLookupResponse.serializer(), text)
        return found.phoneNumber
    }

    suspend fun isNumberRegistered(phoneNumber: String): Boolean {
        val resp = httpClient.get("$serverBaseUrl/number-registered") {
            parameter("number", phoneNumber)
            addSignatureHeaders("GET", "/number-registered", ByteArray(0))
        }
        val text = resp.bodyAsText()
        return json.decodeFromString(NumberRegisteredResponse.serializer(), text).registered
    }

    suspend fun reverseLookup(number: String): String? {
        val resp = httpClient.get("$serverBaseUrl/reverse-lookup") {
            parameter("number", number)
            addSignatureHeaders("GET", "/reverse-lookup", ByteArray(0))
        }
        val text = resp.bodyAsText()
        return json.decodeFromString(ReverseNameLookupResponse.serializer(), text).displayName
    }

    suspend fun placeCall(fromNumber: String, toNumber: String, callId: Int): CallResponse {
        // The signed message is the prefix, the call id and the normalized caller number joined by
        // newlines; cancel, decline and sendSignal build the same message, so one key signs all
        // four for a given call.
        val authSignatureHex = keys?.let {
            val message = "acmecall-signal-v1\n$callId\n${PhoneNumberNormalizer.normalize(fromNumber)}".toByteArray()
            val signer = Ed25519Signer()
            signer.init(true, Ed25519PrivateKeyParameters(it.privateKey, 0))
            signer.update(message, 0, message.size)
            signer.generateSignature().joinToString("") { b -> "%02x".format(b) }
        }
        // CallRequest takes callId first, while the cancel and decline requests take fromNumber
        // first.
        val req = CallRequest(callId, fromNumber, toNumber, authSignatureHex)
        val body = json.encodeToString(CallRequest.serializer(), req)
        val resp = httpClient.post("$serverBaseUrl/call") {
            contentType(ContentType.Application.Json)
            addSignatureHeaders("POST", "/call", body.toByteArray())
            setBody(body)
        }
        val text = resp.bodyAsText()
        return json.decodeFromString(CallResponse.serializer(), text)
    }

    suspend fun status(): StatusResponse {
        val response = httpClient.get("$serverBaseUrl/status") {
            addSignatureHeaders("GET", "/status", ByteArray(0))
        }
        return json.decodeFromString(StatusResponse.serializer(), response.bodyAsText())
    }

    suspend fun cancel(callId: Int, fromNumber: String): CancelCallResponse {
        val authSignatureHex = keys?.let {
            val message = "acmecall-signal-v1\n$callId\n${PhoneNumberNormalizer.normalize(fromNumber)}".toByteArray()
            val signer = Ed25519Signer()
            signer.init(true, Ed25519PrivateKeyParameters(it.privateKey, 0))
            signer.update(message, 0, message.size)
            signer.generateSignature().joinToString("") { b -> "%02x".format(b) }
        }
        // The argument order here is fromNumber then callId, unlike CallRequest.
        val req = CancelCallRequest(fromNumber, callId, authSignatureHex)
        val body = json.encodeToString(CancelCallRequest.serializer(), req)
        val resp = httpClient.post("$serverBaseUrl/cancel") {
            contentType(ContentType.Application.Json)
            addSignatureHeaders("POST", "/cancel", body.toByteArray())
            setBody(body)
        }
        val text = resp.bodyAsText()
        return json.decodeFromString(CancelCallResponse.serializer(), text)
    }

    suspend fun decline(callId: Int, fromNumber: String): DeclineCallResponse {
        val authSignatureHex = keys?.let {
            val message = "acmecall-signal-v1\n$callId\n${PhoneNumberNormalizer.normalize(fromNumber)}".toByteArray()
            val signer = Ed25519Signer()
            signer.init(true, Ed25519PrivateKeyParameters(it.privateKey, 0))
            signer.update(message, 0, message.size)
            signer.generateSignature().joinToString("") { b -> "%02x".format(b) }
        }
        val req = DeclineCallRequest(fromNumber, callId, authSignatureHex)
        val body = json.encodeToString(DeclineCallRequest.serializer(), req)
        val resp = httpClient.post("$serverBaseUrl/decline") {
            contentType(ContentType.Application.Json)
            addSignatureHeaders("POST", "/decline", body.toByteArray())
            setBody(body)
        }
        val text = resp.bodyAsText()
        return json.decodeFromString(DeclineCallResponse.serializer(), text)
    }

    suspend fun sendSignal(peer: PeerInfo): SignalOutcome {
        var outcome: SignalOutcome = SignalOutcome.Pending
        val wsUrl = serverBaseUrl.replaceFirst(Regex("^http"), "ws")
        val fromNumber = peer.fromNumber
        val callId = peer.callId
        // A new signature is made only when both keys and a caller number exist; otherwise the
        // peer goes out unchanged, with whatever signature field it already had.
        val signedPeer = if (keys != null && fromNumber != null) {
            val message = "acmecall-signal-v1\n$callId\n${PhoneNumberNormalizer.normalize(fromNumber)}".toByteArray()
            val signer = Ed25519Signer()
            signer.init(true, Ed25519PrivateKeyParameters(keys.privateKey, 0))
            signer.update(message, 0, message.size)
            val authSignatureHex = signer.generateSignature().joinToString("") { b -> "%02x".format(b) }
            // The peer is rebuilt field by field with the fresh signature hex as the last
            // argument.
            PeerInfo(peer.callId, peer.address, peer.port, peer.roleNonce, peer.localAddress, peer.localPort, peer.fromNumber, authSignatureHex)
        } else {
            peer
        }
        httpClient.webSocket("$wsUrl/signal/$callId") {
            send(Frame.Text(json.encodeToString(PeerInfo.serializer(), signedPeer)))
            // The loop runs until the server closes the socket, skips non-text frames, and keeps
            // only the last decoded outcome; a text frame that fails to decode throws out of the
            // method.
            for (frame in incoming) {
                val text = (frame as? Frame.Text)?.readText() ?: continue
                outcome = json.decodeFromString(SignalOutcome.serializer(), text)
            }
        }
        // If the server closed without sending a text frame, the result is still Pending.
        return outcome
    }

    /**
     * As an extension on HttpRequestBuilder declared inside the class, it is callable only within
     * this client's request blocks and reads the client's secret and keys.
     */
    fun HttpRequestBuilder.addSignatureHeaders(
        method: String,
        path: String,
        body: ByteArray,
    ) {
        // When secret is null this adds nothing, not even the device signature, because the keys
        // branch is nested inside.
        secret?.let { sharedSecret ->
            val signed = RequestSigner.sign(
                sharedSecret = sharedSecret,
                method = method,
                path = path,
                body = body,
            )
            header("X-Fcap-Timestamp", signed.timestamp.toString())
            header("X-Fcap-Nonce", signed.nonceHex)
            header("X-Fcap-Signature", signed.signatureHex)
            // Device-level Ed25519 signature if keys are available
            keys?.let {
                // The canonical request reuses the timestamp and nonce of the shared-secret
                // signature, so both signatures describe the same request instance.
                val canonical = RequestSigner.buildCanonicalRequest(method, path, signed.timestamp, signed.nonceHex, body)
                val signer = Ed25519Signer()
                signer.init(true, Ed25519PrivateKeyParameters(it.privateKey, 0))
                signer.update(canonical, 0, canonical.size)
                val sig = signer.generateSignature()
                // An Ed25519 signature is 64 bytes, so this header holds 128 lowercase hex
                // characters.
                header("X-Device-Signature", sig.joinToString("") { b -> "%02x".format(b) })
            }
        }
    }
}
