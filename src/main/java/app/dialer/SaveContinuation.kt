package app.dialer

import app.client.SignalClient

/**
 * Result comes from requestOtp, called with phoneNumber as its only argument.
 */
suspend fun SignalClient.requestOtpCode(phoneNumber: String) = requestOtp(phoneNumber)
