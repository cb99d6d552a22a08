package app.dialer

import app.client.SignalClient

/**
 * All three strings go to register in the given order.
 */
suspend fun SignalClient.joinRoom(roomId: String, userName: String, userId: String?) = register(roomId, userName, userId)
