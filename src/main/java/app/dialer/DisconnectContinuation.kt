package app.dialer

import app.client.SignalClient

/**
 * Forwards roomId and userName unchanged, in order, to decline.
 */
suspend fun SignalClient.disconnect(roomId: Int, userName: String) = decline(roomId, userName)
