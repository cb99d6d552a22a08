package app.dialer

import app.client.SignalClient

/**
 * Delegates to reverseLookup with number and returns its result.
 */
suspend fun SignalClient.reverseLookupName(number: String) = reverseLookup(number)
