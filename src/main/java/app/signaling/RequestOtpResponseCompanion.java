/*
 * Returns the shared RequestOtpResponseSerializer singleton, so all callers use one serializer
 * instance.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class RequestOtpResponseCompanion {
    public final KSerializer<RequestOtpResponse> serializer() {
        return RequestOtpResponseSerializer.INSTANCE;
    }
}
