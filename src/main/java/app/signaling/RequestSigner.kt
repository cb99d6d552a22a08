package app.signaling

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs

/**
 * Signs requests to the signaling server (the X-Fcap-* headers) and builds the signed push messages.
 * The canonical request is "fcap-v1", the method, the path (no query), the timestamp in epoch
 * milliseconds, the nonce and the hex SHA-256 of the body, joined by newlines.
 */
object RequestSigner {
    /** How far a timestamp may stand from now, either way. */
    const val FRESHNESS_MILLIS = 5 * 60 * 1000L

    private val random = SecureRandom()

    class Signed(val timestamp: Long, val nonceHex: String, val signatureHex: String)

    @JvmStatic
    fun sign(sharedSecret: ByteArray, method: String, path: String, body: ByteArray): Signed {
        val timestamp = System.currentTimeMillis()
        val nonceHex = ByteArray(16).also { random.nextBytes(it) }.toHex()
        return Signed(timestamp, nonceHex, hmac(sharedSecret, buildCanonicalRequest(method, path, timestamp, nonceHex, body)).toHex())
    }

    @JvmStatic
    fun buildCanonicalRequest(method: String, path: String, timestamp: Long, nonceHex: String, body: ByteArray): ByteArray =
        "fcap-v1\n$method\n$path\n$timestamp\n$nonceHex\n${MessageDigest.getInstance("SHA-256").digest(body).toHex()}".toByteArray()

    @JvmStatic
    fun hmac(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data) }

    @JvmStatic
    fun isTimestampFresh(timestampMillis: Long): Boolean = abs(System.currentTimeMillis() - timestampMillis) <= FRESHNESS_MILLIS

    /** The wake push's signed text, in the form of the cancel push's ("dradavan-cancel-v1\n<id>\n<ts>"). */
    @JvmStatic
    fun buildWakeMessage(callId: Int, fromNumber: String, issuedAtMillis: Long): ByteArray =
        "dradavan-wake-v1\n$callId\n$fromNumber\n$issuedAtMillis".toByteArray()

    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }
}
