/*
 * Registers phoneNumber with pushEndpoint, passing a null displayName on unchanged.
 */
package app.dialer

import app.client.SignalClient

suspend fun SignalClient.registerEndpoint(phoneNumber: String, pushEndpoint: String, displayName: String?) = register(phoneNumber, pushEndpoint, displayName)
