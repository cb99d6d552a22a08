/*
 * Runs a three-message authenticated key exchange over a StunSocket and returns the derived
 * CallKeys. Every frame is one type byte followed by a payload: the initiator sends type 1, the
 * responder answers with type 2, the initiator sends type 3, and the responder acknowledges with
 * an empty type 6. Both sides keep a HandshakeSession whose transcript grows by each payload in
 * the same order, and every signature covers a SHA-256 of the transcript so far plus the signer's
 * encoded key blocks. The IP profile adds ML-KEM-768 encapsulation and ML-DSA-65 signatures on top
 * of the X25519 and Ed25519 steps. exchangeMessage supplies the send, wait and resend loop for
 * every step that expects a reply.
 */
package app.dradavan

import app.voice.CallKeys
import app.keys.CallRepository
import app.crypto.BufferSpaceException
import app.crypto.FscpPublicIdentity
import app.crypto.HandshakeRole
import app.crypto.HandshakeSession
import app.crypto.TransportType
import app.util2.AppHelpers
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import org.bouncycastle.crypto.kems.MLKEMExtractor
import org.bouncycastle.crypto.kems.MLKEMGenerator
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.params.MLDSAParameters
import org.bouncycastle.crypto.params.MLDSAPrivateKeyParameters
import org.bouncycastle.crypto.params.MLDSAPublicKeyParameters
import org.bouncycastle.crypto.params.MLKEMParameters
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters
import org.bouncycastle.crypto.params.X25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.bouncycastle.crypto.signers.MLDSASigner

/**
 * Stateless: all per-handshake state lives in the HandshakeSession created inside perform, so
 * concurrent calls share nothing here.
 */
object NoiseHandshake {
    /**
     * Runs the whole handshake for one role and blocks until it ends. Only the responder waits for
     * the first frame; both roles then use exchangeMessage with a fixed 1000 ms wait per attempt.
     * It throws ClientException when retries run out and BufferSpaceException when a peer
     * signature fails to verify.
     */
    @JvmStatic @Throws(ClientException::class, BufferSpaceException::class)
    fun perform(stunSocket: StunSocket, role: HandshakeRole, repository: CallRepository, attempts: Int, flags: Int): CallKeys {
        // Bit 0x10 of flags overrides the caller's count. For example, flags 0x13 gives 5 attempts
        // whatever attempts holds, while flags 0x03 with attempts 3 gives 3.
        val maxRetries = if ((flags and 16) != 0) 5 else attempts
        val session = HandshakeSession(role, repository)

        return if (role == HandshakeRole.INITIATOR) {
            run {
                // message 1: ephemeral public key
                if (session.role != HandshakeRole.INITIATOR) {
                    throw IllegalStateException("only the initiator sends message 1")
                }
                // A non-null message1 is what marks message 1 as done on this side, so the
                // later checks depend on it being set here.
                if (session.message1 != null) {
                    throw IllegalStateException("message 1 already created")
                }

                // Message 1 is a 4-byte big-endian length from ByteBuffer followed by the
                // ephemeral key. The responder reads it back as a single block through
                // decodeBlocks.
                val baos = ByteArrayOutputStream()
                baos.write(ByteBuffer.allocate(4).putInt(session.ephemeralPublic.size).array())
                baos.write(session.ephemeralPublic)
                val payload1 = baos.toByteArray()
                session.message1 = payload1
                // The transcript holds only payload1 when the responder signs message 2, so it
                // must stay that way until message 2 is verified.
                session.transcript.write(payload1)

                // Resends the type-1 frame every second until a type-2 frame arrives. Frames of
                // other types that arrive meanwhile are dropped.
                val payload2 = exchangeMessage(stunSocket, 1, payload1, 2, 1000, maxRetries)
                // message 2: responder keys and signatures
                if (session.role != HandshakeRole.INITIATOR) {
                    throw IllegalStateException("only the initiator consumes message 2")
                }
                if (session.message1 == null) {
                    throw IllegalStateException("must create message 1 first")
                }

                // Seven blocks on IP: ephemeral, static, Ed25519, ML-KEM, ML-DSA, Ed25519
                // signature, ML-DSA signature. Other profiles have four blocks, because the
                // post-quantum keys and the second signature are absent.
                val blocks = AppHelpers.decodeBlocks(if (session.profile == TransportType.IP) 7 else 4, payload2)
                val blockIter = blocks.iterator()
                val ephemeral = X25519PublicKeyParameters(blockIter.next())
                val longterm = X25519PublicKeyParameters(blockIter.next())
                val ed25519 = Ed25519PublicKeyParameters(blockIter.next())
                session.peerEphemeralKey = ephemeral
                session.peerStaticKey = longterm

                val mlDsa: MLDSAPublicKeyParameters?
                val mlKem: MLKEMPublicKeyParameters?
                val blockCount: Int
                if (session.profile == TransportType.IP) {
                    mlKem = MLKEMPublicKeyParameters(MLKEMParameters.ml_kem_768, blockIter.next())
                    mlDsa = MLDSAPublicKeyParameters(MLDSAParameters.ml_dsa_65, blockIter.next())
                    blockCount = 5
                } else {
                    mlDsa = null
                    mlKem = null
                    blockCount = 3
                }

                val sig = blockIter.next()
                // The signed region is the key blocks only, 5 on IP and 3 otherwise. This matches
                // exactly the keyBlocks list the responder encodes and signs.
                val signedBlocks = blocks.subList(0, blockCount).toTypedArray()
                val signedData = AppHelpers.encodeBlocks(*signedBlocks)
                // This hash is taken before payload2 is appended, mirroring the responder, which
                // hashed its transcript before writing payload2.
                val transcript = session.transcript.toByteArray()
                val combinedData = transcript + signedData
                val shaHash = HandshakeSession.sha256(combinedData)

                val edVerifier = Ed25519Signer()
                edVerifier.init(false, ed25519)
                edVerifier.update(shaHash, 0, shaHash.size)
                if (!edVerifier.verifySignature(sig)) {
                    throw BufferSpaceException("message 2: Ed25519 signature verification failed", null)
                }

                // Both signatures must pass on IP. The responder's ML-KEM key is adopted into the
                // session only after the ML-DSA check succeeds.
                if (session.profile == TransportType.IP) {
                    val dsaSig = blockIter.next()
                    mlDsa!!
                    val dsaVerifier = MLDSASigner()
                    dsaVerifier.init(false, mlDsa)
                    dsaVerifier.update(shaHash, 0, shaHash.size)
                    if (!dsaVerifier.verifySignature(dsaSig)) {
                        throw BufferSpaceException("message 2: ML-DSA-65 signature verification failed", null)
                    }
                    session.peerKemKey = mlKem
                }

                val edBytes = ed25519.encoded
                val dsaBytes = mlDsa?.encoded
                val longTermBytes = longterm.encoded
                val kemBytes = session.peerKemKey?.encoded
                session.peerState = FscpPublicIdentity(edBytes, dsaBytes, longTermBytes, kemBytes)
                // dh1 pairs the two ephemerals, and dh2 pairs the responder's static key with the
                // initiator's ephemeral. The responder computes the same two values in the
                // mirrored order.
                session.dh1 = HandshakeSession.agree(ephemeral, session.ephemeralPrivate)
                session.dh2 = HandshakeSession.agree(longterm, session.ephemeralPrivate)
                // Appended only after both checks pass, so a rejected message 2 never enters the
                // transcript.
                session.transcript.write(payload2)

                // message 3: initiator keys, signatures and KEM ciphertext
                if (session.role != HandshakeRole.INITIATOR) {
                    throw IllegalStateException("only the initiator sends message 3")
                }
                if (session.peerStaticKey == null) {
                    throw IllegalStateException("must consume message 2 first")
                }

                val peerEphemeral = checkNotNull(session.peerEphemeralKey)
                val staticPrivate = session.repository.x25519Keys.private as X25519PrivateKeyParameters
                // dh3 pairs the initiator's static key with the responder's ephemeral. The
                // responder computes the same value from its own ephemeral private key and the
                // initiator's static key.
                session.dh3 = HandshakeSession.agree(peerEphemeral, staticPrivate)
                val staticPublic = session.repository.x25519Keys.public as X25519PublicKeyParameters
                val edPublic = session.repository.ed25519Keys.public as Ed25519PublicKeyParameters
                val unsignedBlocks = mutableListOf(staticPublic.encoded, edPublic.encoded)

                var kemCiphertext: ByteArray? = null
                if (session.profile == TransportType.IP) {
                    val kemStatic = session.peerKemKey
                        ?: throw IllegalStateException("Profile A requires the responder's static ML-KEM-768 key from message 2")
                    // Encapsulates to the responder's static ML-KEM key. The shared secret stays
                    // in the session and only the ciphertext is sent.
                    val kemGenerator = MLKEMGenerator(session.random)
                    val encapsulated = kemGenerator.generateEncapsulated(kemStatic)
                    session.kemSecret = encapsulated.secret
                    kemCiphertext = encapsulated.encapsulation

                    val kemPublic = session.repository.mlKemKeys.public as MLKEMPublicKeyParameters
                    unsignedBlocks.add(kemPublic.encoded)
                    val dsaPublic = session.repository.dsaKeys.public as MLDSAPublicKeyParameters
                    unsignedBlocks.add(dsaPublic.encoded)
                }

                // Signed here are the initiator's keys, 4 blocks on IP and 2 otherwise. The KEM
                // ciphertext is not covered by these signatures.
                val toSign = AppHelpers.encodeBlocks(*unsignedBlocks.toTypedArray())
                val transcriptBytes = session.transcript.toByteArray()
                val combined = transcriptBytes + toSign
                // The transcript now holds payload1 and payload2, which is what the responder
                // hashes when it checks message 3.
                val sha256 = HandshakeSession.sha256(combined)
                val edPrivate = session.repository.ed25519Keys.private as Ed25519PrivateKeyParameters
                val ed25519Signer = Ed25519Signer()
                ed25519Signer.init(true, edPrivate)
                ed25519Signer.update(sha256, 0, sha256.size)
                val ed25519Signature = ed25519Signer.generateSignature()

                // Block order must match the responder's reads: keys, Ed25519 signature, then on
                // IP the ML-DSA signature and the KEM ciphertext last.
                var signed = unsignedBlocks + ed25519Signature
                if (session.profile == TransportType.IP) {
                    val dsaPrivate = session.repository.dsaKeys.private as MLDSAPrivateKeyParameters
                    signed = signed + session.sign(dsaPrivate, sha256)
                    signed = signed + kemCiphertext!!
                }

                val payload3 = AppHelpers.encodeBlocks(*signed.toTypedArray())
                // Both sides append payload3 before calling deriveSession, so the transcript state
                // at derivation is identical on each side.
                session.transcript.write(payload3)
                val keys = session.deriveSession(HandshakeRole.INITIATOR, checkNotNull(session.peerState))
                // Waits for the responder's type-6 acknowledgement and discards its payload. If
                // none arrives after all attempts, ClientException is thrown and the derived keys
                // are never returned.
                exchangeMessage(stunSocket, 3, payload3, 6, 1000, maxRetries)

                keys
            }
        } else {
            run {
                var message1: ByteArray? = null

                // Each pass waits up to 1000 ms. A timeout, an IOException or an empty frame each
                // use up one attempt.
                consumeLoop@ for (readAttempt in 0 until maxRetries) {
                    val received = try {
                        stunSocket.receive(1000) ?: continue
                    } catch (exception: IOException) {
                        continue
                    }

                    if (received.isEmpty()) {
                        continue
                    }

                    // Only a type-1 frame ends the wait. Any other type is ignored but still
                    // counts as an attempt.
                    when (received[0]) {
                        1.toByte() -> {
                            message1 = try {
                                received.copyOfRange(1, received.size)
                            } catch (exception: IOException) {
                                continue@consumeLoop
                            }
                            break@consumeLoop
                        }
                    }
                }

                // Reached with null only when no type-1 frame arrived in maxRetries passes,
                // including the case maxRetries is 0.
                if (message1 == null) {
                    throw ClientException("no incoming message after $maxRetries attempts")
                } else {
                    // message 1: initiator ephemeral key
                    val payload1 = message1

                    if (session.role != HandshakeRole.RESPONDER) {
                        throw IllegalStateException("only the responder consumes message 1")
                    }
                    if (session.message1 != null) {
                        throw IllegalStateException("message 1 already consumed")
                    }

                    // Takes exactly one block, the initiator's ephemeral key, matching the
                    // length-prefixed layout the initiator builds.
                    val message1Blocks = AppHelpers.decodeBlocks(1, payload1)
                    val initiatorEphemeral = X25519PublicKeyParameters(message1Blocks[0])
                    session.peerEphemeralKey = initiatorEphemeral
                    session.message1 = payload1
                    session.transcript.write(payload1)

                    // message 2: responder keys and signatures
                    if (session.role != HandshakeRole.RESPONDER) {
                        throw IllegalStateException("only the responder sends message 2")
                    }
                    val peerEphemeral = session.peerEphemeralKey
                        ?: throw IllegalStateException("must consume message 1 first")

                    // dh1 uses both ephemerals. dh2 uses the initiator's ephemeral with this
                    // side's static private key, matching the initiator's dh2.
                    session.dh1 = HandshakeSession.agree(peerEphemeral, session.ephemeralPrivate)
                    val staticPrivate = session.repository.x25519Keys.private as X25519PrivateKeyParameters
                    session.dh2 = HandshakeSession.agree(session.peerEphemeralKey!!, staticPrivate)

                    val staticPublic = session.repository.x25519Keys.public as X25519PublicKeyParameters
                    val edPublic = session.repository.ed25519Keys.public as Ed25519PublicKeyParameters
                    // The first block is the responder's ephemeral key. The initiator reads these
                    // blocks in this same order before the signatures.
                    val keyBlocks = mutableListOf(session.ephemeralPublic, staticPublic.encoded, edPublic.encoded)
                    if (session.profile == TransportType.IP) {
                        val kemPublic = session.repository.mlKemKeys.public as MLKEMPublicKeyParameters
                        keyBlocks.add(kemPublic.encoded)
                        val dsaPublic = session.repository.dsaKeys.public as MLDSAPublicKeyParameters
                        keyBlocks.add(dsaPublic.encoded)
                    }

                    val toSign = AppHelpers.encodeBlocks(*keyBlocks.toTypedArray())
                    val transcriptBytes = session.transcript.toByteArray()
                    val combinedData = transcriptBytes + toSign
                    // Hashed before payload2 is appended, so the initiator can recompute it from
                    // payload1 alone.
                    val sha256 = HandshakeSession.sha256(combinedData)

                    val edPrivate = session.repository.ed25519Keys.private as Ed25519PrivateKeyParameters
                    val edSigner = Ed25519Signer()
                    edSigner.init(true, edPrivate)
                    edSigner.update(sha256, 0, sha256.size)
                    val edSignature = edSigner.generateSignature()

                    var responderBlocks = keyBlocks + edSignature
                    if (session.profile == TransportType.IP) {
                        val dsaPrivate = session.repository.dsaKeys.private as MLDSAPrivateKeyParameters
                        val dsaSignature = session.sign(dsaPrivate, sha256)
                        responderBlocks = responderBlocks + dsaSignature
                    }

                    val payload2 = AppHelpers.encodeBlocks(*responderBlocks.toTypedArray())
                    session.transcript.write(payload2)
                    // While waiting for type 3, any repeated type-1 frames from the initiator's
                    // retries are discarded.
                    val payload3 = exchangeMessage(stunSocket, 2, payload2, 3, 1000, maxRetries)

                    // message 3: initiator keys, signatures and KEM ciphertext
                    if (session.role != HandshakeRole.RESPONDER) {
                        throw IllegalStateException("only the responder consumes message 3")
                    }
                    if (session.peerEphemeralKey == null) {
                        throw IllegalStateException("must have processed messages 1 and 2 first")
                    }

                    // Seven blocks on IP: static, Ed25519, ML-KEM, ML-DSA, Ed25519 signature,
                    // ML-DSA signature, KEM ciphertext. Other profiles have three blocks.
                    val blockCount = if (session.profile == TransportType.IP) 7 else 3
                    val message3Blocks = AppHelpers.decodeBlocks(blockCount, payload3)
                    val blockIter = message3Blocks.iterator()
                    val initiatorStatic = X25519PublicKeyParameters(blockIter.next())
                    val initiatorEd25519 = Ed25519PublicKeyParameters(blockIter.next())

                    val signedBlockCount: Int
                    val mlKemKey: MLKEMPublicKeyParameters?
                    val mlDsaKey: MLDSAPublicKeyParameters?
                    if (session.profile == TransportType.IP) {
                        mlKemKey = MLKEMPublicKeyParameters(MLKEMParameters.ml_kem_768, blockIter.next())
                        mlDsaKey = MLDSAPublicKeyParameters(MLDSAParameters.ml_dsa_65, blockIter.next())
                        signedBlockCount = 4
                    } else {
                        mlKemKey = null
                        mlDsaKey = null
                        signedBlockCount = 2
                    }

                    val initiatorEdSignature = blockIter.next()
                    // Only the leading key blocks, 4 on IP and 2 otherwise, are covered by the
                    // signatures. This matches what the initiator signed.
                    val subList = message3Blocks.subList(0, signedBlockCount)
                    val signedBlocks = subList.toTypedArray()
                    val signedData = AppHelpers.encodeBlocks(*signedBlocks)
                    // The transcript holds payload1 and payload2 here and payload3 is not yet
                    // appended, mirroring the initiator's signing order.
                    val shaHash = HandshakeSession.sha256(session.transcript.toByteArray() + signedData)
                    val edVerifier = Ed25519Signer()
                    edVerifier.init(false, initiatorEd25519)
                    edVerifier.update(shaHash, 0, shaHash.size)
                    if (!edVerifier.verifySignature(initiatorEdSignature)) {
                        throw BufferSpaceException("message 3: Ed25519 signature verification failed", null)
                    }

                    if (session.profile == TransportType.IP) {
                        val mlDsaSignature = blockIter.next()
                        // The last block on IP is the KEM ciphertext. Decapsulating it yields the
                        // same secret the initiator kept at encapsulation.
                        val ciphertext = blockIter.next()

                        val mlDsaVerifier = MLDSASigner()
                        mlDsaVerifier.init(false, mlDsaKey!!)
                        mlDsaVerifier.update(shaHash, 0, shaHash.size)
                        if (!mlDsaVerifier.verifySignature(mlDsaSignature)) {
                            throw BufferSpaceException("message 3: ML-DSA-65 signature verification failed", null)
                        }

                        val kemPrivate = session.repository.mlKemKeys.private as MLKEMPrivateKeyParameters
                        val decapsulator = MLKEMExtractor(kemPrivate)
                        session.kemSecret = decapsulator.extractSecret(ciphertext)
                    }

                    val edBytes = initiatorEd25519.encoded
                    val dsaBytes = mlDsaKey?.encoded
                    val staticBytes = initiatorStatic.encoded
                    val kemBytes = mlKemKey?.encoded
                    session.peerState = FscpPublicIdentity(edBytes, dsaBytes, staticBytes, kemBytes)
                    // dh3 is this side's ephemeral with the initiator's static key, the mirror of
                    // the initiator's dh3.
                    session.dh3 = HandshakeSession.agree(initiatorStatic, session.ephemeralPrivate)
                    session.transcript.write(payload3)

                    // derive the session keys and acknowledge with an empty type-6 frame
                    val peerState = session.peerState ?: throw IllegalStateException("Required value was null.")
                    val keys = session.deriveSession(HandshakeRole.RESPONDER, peerState)

                    // The acknowledgement is the single byte 6 with no payload. It is sent once
                    // and never retried.
                    val ackPayload = ByteArray(0)
                    val ack = ByteArray(ackPayload.size + 1)
                    ack[0] = 6
                    ackPayload.copyInto(ack, 1)
                    stunSocket.send(ack)

                    keys
                }
            }
        }.let { CallKeys(it) }
    }

    /**
     * Sends outType followed by the payload, then waits for a frame whose first byte equals
     * expectedType and returns the rest of that frame. With timeoutMillis 1000 and attempts 5, it
     * makes at most five sends, roughly one per second.
     */
    fun exchangeMessage(stunSocket: StunSocket, outType: Byte, payload: ByteArray, expectedType: Byte, timeoutMillis: Int, attempts: Int): ByteArray {
        for (attemptIndex in 0 until attempts) {
            try {
                val frame = ByteArray(payload.size + 1)
                frame[0] = outType
                payload.copyInto(frame, 1)
                stunSocket.send(frame)

                var remainingTimeout = timeoutMillis
                // The deadline is fixed per send, so dropped frames of the wrong type do not
                // extend the wait for that attempt.
                val deadline = System.currentTimeMillis() + remainingTimeout
                while (true) {
                    remainingTimeout = (deadline - System.currentTimeMillis()).toInt()
                    if (remainingTimeout <= 0) break

                    // no data: resend on the next attempt
                    val received = stunSocket.receive(remainingTimeout) ?: break

                    // An empty frame or one of another type is discarded, and the loop keeps
                    // waiting until the same deadline.
                    if (received.isNotEmpty() && received[0] == expectedType) {
                        return received.copyOfRange(1, received.size)
                    }
                }
            } catch (exception: IOException) {
                // I/O failure: retry on the next attempt
            }
        }
        // Reached after every attempt timed out or failed with IOException. The same exception
        // also ends a zero-attempt call at once.
        throw ClientException("no reply after $attempts attempts")
    }
}
