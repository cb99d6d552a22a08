package app.dialer

import android.content.Context
import app.client.SignalClient

/**
 * userId is the Context used only to read the stored name.
 */
suspend fun SignalClient.joinWithStoredName(roomId: String, userName: String, userId: Context) = run {
    val storedName = userId.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
        .getString("my_name", null)
    // storedName is null when "my_name" was never saved.
    register(roomId, userName, storedName)
}
