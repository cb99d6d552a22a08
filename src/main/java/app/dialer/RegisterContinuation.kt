package app.dialer

import app.client.SignalClient

/**
 * Keeps the argument order, phoneNumber then code, for verifyOtp.
 */
suspend fun SignalClient.verifyOtpCode(phoneNumber: String, code: String) = verifyOtp(phoneNumber,code )
