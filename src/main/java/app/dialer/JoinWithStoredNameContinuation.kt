package app.dialer

import android.content.Context
import app.client.SignalClient

/**
 * context is used only to read the stored name.
 */
suspend fun SignalClient.registerWithStoredName(phoneNumber: String, pushEndpoint: String, context: Context) = run {
    val storedName = context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
        .getString("my_name", null)
    // storedName is null when "my_name" was never saved.
    register(phoneNumber, pushEndpoint, storedName)
}
