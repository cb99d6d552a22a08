package app.dialer

import app.client.SignalClient

/**
 * Passes roomId straight to lookup and returns its result.
 */
suspend fun SignalClient.lookupRoom(roomId: String) = lookup(roomId)
