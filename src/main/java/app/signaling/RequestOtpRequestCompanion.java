/*
 * Returns the shared RequestOtpRequestSerializer singleton, so callers never build their own
 * serializer.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class RequestOtpRequestCompanion {
    public final KSerializer<RequestOtpRequest> serializer() {
        return RequestOtpRequestSerializer.INSTANCE;
    }
}
