package app.dialer

import app.client.SignalClient

/**
 * Makes the same lookup call with name as lookupRoom does.
 */
suspend fun SignalClient.reply(name: String) = lookup(name)
