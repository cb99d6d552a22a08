package app.dialer

import app.client.SignalClient

/**
 * Keeps the argument order, roomId then userName, for verifyOtp.
 */
suspend fun SignalClient.registerUser(roomId: String, userName: String) = verifyOtp(roomId,userName )
