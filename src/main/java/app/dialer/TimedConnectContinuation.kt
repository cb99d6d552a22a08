package app.dialer

import app.client.SignalClient
import app.signaling.PeerInfo
import kotlinx.coroutines.withTimeout

/**
 * roomId is the limit in milliseconds, and zero or less times out at once.
 */
suspend fun SignalClient.timedConnect(roomId: Long, userName: PeerInfo) =  withTimeout(roomId){ sendSignal(userName) }
