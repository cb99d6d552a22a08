package app.signaling;

import kotlinx.serialization.KSerializer;

/** Kotlin callers reach the serializer as NameLookupResponse.Companion.serializer(). */
public final class NameLookupResponseCompanion {
    public final KSerializer<NameLookupResponse> serializer() {
        return NameLookupResponseSerializer.INSTANCE;
    }
}
