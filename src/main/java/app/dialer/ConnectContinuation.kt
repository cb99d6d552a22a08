/*
 * Suspends on cancel with callId and fromNumber, returning its result.
 */
package app.dialer

import app.client.SignalClient

suspend fun SignalClient.cancelCall(callId: Int, fromNumber: String) = cancel(callId,fromNumber)
