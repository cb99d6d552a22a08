/*
 * Returns the single CallRequestSerializer instance, the codec that CallRequest.serializer() hands
 * out.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class CallRequestCompanion {
    public final KSerializer<CallRequest> serializer() {
        return CallRequestSerializer.INSTANCE;
    }
}
