/*
 * Holds one side's working state for the handshake and turns it into session keys. Construction
 * draws a fresh X25519 ephemeral key from the session's own SecureRandom, while the peer keys, dh1
 * to dh3 and the ML-KEM secret start null and are set by callers as the handshake advances. sign
 * makes ML-DSA signatures with that same random source, and agree computes a raw X25519 shared
 * secret of the kind dh1 to dh3 hold. deriveSession reads those fields and the transcript at call
 * time, so it gives matching keys on both sides only once both have the same parts and transcript
 * bytes.
 */
package app.crypto

import app.keys.CallRepository
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import org.bouncycastle.crypto.agreement.X25519Agreement
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.generators.HKDFBytesGenerator
import org.bouncycastle.crypto.params.HKDFParameters
import org.bouncycastle.crypto.params.MLDSAPrivateKeyParameters
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters
import org.bouncycastle.crypto.params.ParametersWithRandom
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters
import org.bouncycastle.crypto.params.X25519PublicKeyParameters
import org.bouncycastle.crypto.signers.MLDSASigner

/**
 * One side's state through the three-message handshake: a fresh X25519 ephemeral key, the
 * transcript, the peer's keys as they arrive, the three X25519 agreements and the ML-KEM secret.
 */
class HandshakeSession(val role: HandshakeRole, val repository: CallRepository) {
    val random = SecureRandom()
    val profile = TransportType.IP
    val transcript = ByteArrayOutputStream()
    /**
     * Made once per object, so each HandshakeSession carries its own ephemeral key; a session used
     * for a second handshake would present the same one.
     */
    val ephemeralPrivate = X25519PrivateKeyParameters(random)
    val ephemeralPublic: ByteArray = ephemeralPrivate.generatePublicKey().encoded

    var message1: ByteArray? = null
    var peerEphemeralKey: X25519PublicKeyParameters? = null
    var peerStaticKey: X25519PublicKeyParameters? = null
    var peerKemKey: MLKEMPublicKeyParameters? = null
    var peerState: FscpPublicIdentity? = null
    var dh1: ByteArray? = null
    var dh2: ByteArray? = null
    var dh3: ByteArray? = null
    var kemSecret: ByteArray? = null

    fun sign(key: MLDSAPrivateKeyParameters, data: ByteArray): ByteArray {
        val signer = MLDSASigner()
        // Wrapping the key with the session's random makes the signature randomized: signing the
        // same data twice gives different bytes, and both still verify.
        signer.init(true, ParametersWithRandom(key, random))
        signer.update(data, 0, data.size)
        return signer.generateSignature()
    }

    /**
     * HKDF-SHA256 over dh1, dh2, dh3 and the ML-KEM secret, salted with the transcript hash: the
     * initiator-to-responder key, the responder-to-initiator key and the verification-code key.
     */
    fun deriveSession(role: HandshakeRole, peer: FscpPublicIdentity): SessionKeys {
        val secret = ByteArrayOutputStream()
        // Parts are joined in the fixed order dh1, dh2, dh3, kemSecret, and a null part is skipped
        // rather than rejected. Both sides must have set the same parts to reach the same input
        // key material.
        for (part in listOf(dh1, dh2, dh3, kemSecret)) part?.let { secret.write(it) }
        val hkdf = HKDFBytesGenerator(SHA256Digest())
        // The salt is the SHA-256 of every byte written to the transcript so far, so a single
        // differing or reordered byte on either side yields unrelated keys.
        hkdf.init(HKDFParameters(secret.toByteArray(), sha256(transcript.toByteArray()), "FSCP-session-v1".toByteArray()))
        // 96 bytes is three 32-byte keys, split below as 0 to 32, 32 to 64 and 64 to 96.
        val okm = ByteArray(96)
        hkdf.generateBytes(okm, 0, okm.size)
        val toResponder = okm.copyOfRange(0, 32)
        val toInitiator = okm.copyOfRange(32, 64)
        val sas = okm.copyOfRange(64, 96)
        // Both sides derive identical okm bytes. The initiator passes bytes 0 to 32 first and 32
        // to 64 second, and the responder passes them swapped, so each side's first key is the
        // other side's second; the sas bytes are the same on both.
        return if (role == HandshakeRole.INITIATOR) SessionKeys(toResponder, toInitiator, sas, peer)
        else SessionKeys(toInitiator, toResponder, sas, peer)
    }

    companion object {
        @JvmStatic
        fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

        @JvmStatic
        fun agree(publicKey: X25519PublicKeyParameters, privateKey: X25519PrivateKeyParameters): ByteArray {
            val agreement = X25519Agreement()
            agreement.init(privateKey)
            // For X25519 the agreement size is 32, so the result is a 32-byte shared secret.
            val out = ByteArray(agreement.agreementSize)
            agreement.calculateAgreement(publicKey, out, 0)
            return out
        }
    }
}
