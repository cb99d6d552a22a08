/*
 * Tests SignalClient against a fresh SignalingServer over TLS, with the server's certificate
 * trusted through HostSettings and an 8-bit proof-of-work difficulty. Each client gets the fixed
 * shared secret unless told otherwise, plus a newly generated identity key, and is closed by use.
 * One test walks OTP request, verification, registration, lookups and status. The other checks
 * that a wrong code, a missing signature and a foreign signing key are each refused.
 */
package dev.dradavan.app

import app.client.SignalClient
import app.crypto.IdentityKeyGenerator
import app.dialer.AppIdentity
import app.dradavan.HostSettings
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.SignalingServer

/** SignalClient against the replacement signaling server, over TLS on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class SignalingTest {
    private lateinit var server: SignalingServer

    @Before
    fun start() {
        // powBits of 8 is what challengeOtp is expected to report as bits.
        server = SignalingServer(powBits = 8)
        HostSettings.serverCert = server.certificatePem
    }

    @After
    fun stop() = server.close()

    /**
     * Passing null for the secret gives a client that sends unsigned requests.
     */
    private fun client(secret: ByteArray? = AppIdentity.fixedKeyBytes()) =
        SignalClient(server.baseUrl, null, secret, IdentityKeyGenerator.generate())

    @Test
    fun verifiesRegistersAndLooksUpAnAlias() = runBlocking {
        client().use { c ->
            val number = "+15550100001"
            assertEquals(8, c.challengeOtp().bits)
            assertTrue(c.requestOtp(number).ok)
            assertTrue(c.verifyOtp(number, server.otpFor(number)!!).ok)
            assertFalse(c.isNumberRegistered(number))
            val registered = c.register(number, "http://127.0.0.1:9/push/a", "Alice")
            assertTrue(registered.error, registered.ok)
            // "alice" finds the alias registered as "Alice", so the lookup is expected to ignore
            // case.
            assertEquals(number, c.lookup("alice"))
            assertEquals("Alice", c.reverseLookup(number))
            assertTrue(c.isNumberRegistered(number))
            val status = c.status()
            assertEquals(registered.instanceId, status.instanceId)
            // The count is 1 because each test starts its own server.
            assertEquals(1, status.registeredCount)
        }
    }

    @Test
    fun refusesAWrongCodeAndUnsignedOrAlteredRequests() = runBlocking {
        val number = "+15550100002"
        client().use { c ->
            assertTrue(c.requestOtp(number).ok)
            // The guess differs from the real code: "000000" unless that is the code, in which
            // case "111111" is used.
            val wrong = c.verifyOtp(number, "000000".takeIf { it != server.otpFor(number) } ?: "111111")
            assertFalse(wrong.ok)
            assertEquals("wrong code", wrong.error)
        }
        // no shared secret: no X-Fcap headers at all
        val unsigned = client(null).use { it.verifyOtp(number, server.otpFor(number)!!) }
        assertEquals("bad request signature", unsigned.error)
        // signed with another key, as an altered request would be
        val altered = client(ByteArray(32) { 7 }).use { it.register(number, "http://127.0.0.1:9/push/b", "Bob") }
        assertEquals("bad request signature", altered.error)
        // The null lookup shows that the refused registration stored no alias for Bob.
        client().use { assertNull(it.lookup("Bob")) }
    }
}
