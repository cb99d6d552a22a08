package app.dialer

import app.client.SignalClient
import app.signaling.PeerInfo
import kotlinx.coroutines.withTimeoutOrNull

/**
 * timeoutMillis is the limit in milliseconds, and zero or less times out at once; a time-out gives null (no answer).
 */
suspend fun SignalClient.timedConnect(timeoutMillis: Long, peer: PeerInfo) =  withTimeoutOrNull(timeoutMillis){ sendSignal(peer) }
