package app.dialer

import app.client.SignalClient

/**
 * Delegates to reverseLookup with roomId and returns its result.
 */
suspend fun SignalClient.reverseLookupRoom(roomId: String) = reverseLookup(roomId)
