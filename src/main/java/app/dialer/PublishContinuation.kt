package app.dialer

import app.client.SignalClient

/**
 * Returns the result of isNumberRegistered called with phoneNumber.
 */
suspend fun SignalClient.checkRegistered(phoneNumber: String) = isNumberRegistered(phoneNumber)
