package app.registration;

import android.content.Context;

/** This device's registration with the signaling server, as the app keeps it. */
public final class RegistrationState {

    private RegistrationState() {
    }

    /**
     * Forgets the own number and the server instance it was registered with, after the server
     * has said it no longer accepts this device: the user registers again before calling.
     */
    public static void clear(Context context) {
        context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).edit()
                .remove("my_number")
                .remove("known_server_instance_id")
                .apply();
    }
}
