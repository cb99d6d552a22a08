package app.dialer

import app.client.SignalClient

/**
 * Delegates to reverseLookup with number and returns its result.
 */
suspend fun SignalClient.reverseLookupRoom(number: String) = reverseLookup(number)
