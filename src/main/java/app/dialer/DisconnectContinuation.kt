package app.dialer

import app.client.SignalClient

/**
 * Forwards callId and fromNumber unchanged, in order, to decline.
 */
suspend fun SignalClient.declineCall(callId: Int, fromNumber: String) = decline(callId, fromNumber)
