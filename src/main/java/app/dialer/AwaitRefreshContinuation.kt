package app.dialer

import app.client.SignalClient

/**
 * Suspends until refresh completes and returns its result.
 */
suspend fun SignalClient.awaitRefresh() = refresh()
