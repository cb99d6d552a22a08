package app.dialer

import app.client.SignalClient

/**
 * Returns the result of isNumberRegistered called with phoneNumber.
 */
suspend fun SignalClient.publish(phoneNumber: String) = isNumberRegistered(phoneNumber)
