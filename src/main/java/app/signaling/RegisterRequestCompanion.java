/*
 * Returns the shared RegisterRequestSerializer singleton, and RegisterRequest.serializer()
 * forwards here.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class RegisterRequestCompanion {
    public final KSerializer<RegisterRequest> serializer() {
        return RegisterRequestSerializer.INSTANCE;
    }
}
