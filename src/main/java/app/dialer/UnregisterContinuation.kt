package app.dialer

import app.client.SignalClient

/**
 * Calls lookup with name, exactly as lookupRoom and reply do.
 */
suspend fun SignalClient.unregister(name: String) = lookup(name)
