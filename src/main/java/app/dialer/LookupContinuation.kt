package app.dialer

import app.client.SignalClient

/**
 * Passes name straight to lookup and returns its result.
 */
suspend fun SignalClient.lookupName(name: String) = lookup(name)
