package app.dialer

import app.client.SignalClient

/**
 * Forwards both arguments unchanged, in the same order, to cancel.
 */
suspend fun SignalClient.cancelRoom(roomId: Int, userName: String) = cancel(roomId,userName)
