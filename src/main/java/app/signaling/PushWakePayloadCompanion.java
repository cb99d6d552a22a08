package app.signaling;

public final class PushWakePayloadCompanion {
    /**
     * Returns the shared serializer singleton, never a new instance.
     */
    public final V2.a_2 serializer() {
        return PushWakePayloadSerializer.INSTANCE;
    }
}
