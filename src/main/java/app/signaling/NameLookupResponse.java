package app.signaling;

import java.util.Objects;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

/** The /lookup reply: the number registered under a name, null when there is none. */
@Serializable
public final class NameLookupResponse {
    public static final NameLookupResponseCompanion Companion = new NameLookupResponseCompanion();

    /** For Kotlin callers, which name the serializer as NameLookupResponse.serializer(). */
    public static KSerializer<NameLookupResponse> serializer() {
        return Companion.serializer();
    }

    public final String phoneNumber;

    /** Decoding form: the phoneNumber key (seen bit 1) must be there, its value may be null. */
    public NameLookupResponse(int seen, String phoneNumber) {
        if ((seen & 1) == 0) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, NameLookupResponseSerializer.descriptor);
        }
        this.phoneNumber = phoneNumber;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NameLookupResponse && Objects.equals(phoneNumber, ((NameLookupResponse) other).phoneNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(phoneNumber);
    }

    @Override
    public String toString() {
        return "NameLookupResponse(phoneNumber=" + phoneNumber + ")";
    }
}
