package app.dialer

import app.client.SignalClient

/**
 * Returns the result of isNumberRegistered called with roomId.
 */
suspend fun SignalClient.publish(roomId: String) = isNumberRegistered(roomId)
