package app.dialer

import app.client.SignalClient

/**
 * Suspends until status completes and returns its result.
 */
suspend fun SignalClient.awaitStatus() = status()
