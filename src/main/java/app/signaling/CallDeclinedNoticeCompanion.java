/*
 * Hands out the one shared CallDeclinedNotice serializer, so callers never construct their own.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class CallDeclinedNoticeCompanion {
    public final KSerializer<CallDeclinedNotice> serializer() {
        return CallDeclinedNoticeSerializer.INSTANCE;
    }
}
