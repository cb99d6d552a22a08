@file:JvmName("AppUtils")

package app.util

import android.content.Context
import contacts.Contacts

/** The caller's contact name, or the number itself when no contact has it. */
fun Context.lookupCallerName(number: String): String = Contacts.lookupNameAndNumber(this, number).first

/** Reads back a call identity written by [app.keys.CallRepository.serialize]. */
@Throws(java.io.IOException::class)
fun readKeyPairs(data: ByteArray): app.keys.CallRepository = app.keys.CallRepository.deserialize(data)
