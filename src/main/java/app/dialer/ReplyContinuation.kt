package app.dialer

import app.client.SignalClient

/**
 * Makes the same lookup call with roomId as lookupRoom does.
 */
suspend fun SignalClient.reply(roomId: String) = lookup(roomId)
