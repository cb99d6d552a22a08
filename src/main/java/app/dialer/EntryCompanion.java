package app.dialer;

public final class EntryCompanion {
    /**
     * Always returns the shared singleton; no new serializer is created per call.
     */
    public final V2.a_2 serializer() {
        return CallHistoryEntrySerializer.INSTANCE;
    }
}
