package app.dialer

import app.client.SignalClient

/**
 * Forwards all three arguments, unchanged and in order, to placeCall.
 */
suspend fun SignalClient.callNumber(roomId: String, userName: String, userId: Int) = placeCall(roomId,userName,userId)
