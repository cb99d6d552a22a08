/*
 * Suspends on placeCall with fromNumber, toNumber and callId, in that order.
 */
package app.dialer

import app.client.SignalClient

suspend fun SignalClient.callNumber(fromNumber: String, toNumber: String, callId: Int) = placeCall(fromNumber,toNumber,callId)
