package app.dialer

import app.client.SignalClient

/**
 * Result comes from requestOtp, called with roomId as its only argument.
 */
suspend fun SignalClient.save(roomId: String) = requestOtp(roomId)
