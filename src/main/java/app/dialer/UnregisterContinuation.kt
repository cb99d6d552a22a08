package app.dialer

import app.client.SignalClient

/**
 * Calls lookup with roomId, exactly as lookupRoom and reply do.
 */
suspend fun SignalClient.unregister(roomId: String) = lookup(roomId)
