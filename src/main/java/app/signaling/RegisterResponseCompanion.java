/*
 * Returns the shared RegisterResponseSerializer singleton, so all callers use one serializer.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class RegisterResponseCompanion {
    public final KSerializer<RegisterResponse> serializer() {
        return RegisterResponseSerializer.INSTANCE;
    }
}
