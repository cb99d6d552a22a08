@file:JvmName("AppUtils")

package app.util

import android.content.Context
import app.keys.CallRepository
import contacts.Contacts
import java.io.IOException

/** The caller's contact name, or the number itself when no contact has it. */
fun Context.lookupCallerName(number: String): String = Contacts.lookupNameAndNumber(this, number).first

/** Reads back a call identity written by [CallRepository.serialize]. */
@Throws(IOException::class)
fun readKeyPairs(data: ByteArray): CallRepository = CallRepository.deserialize(data)
