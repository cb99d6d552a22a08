/*
 * Returns the shared serializer for CallLogEntry.
 */
package app.dialer;

public final class EntryCompanion {
    public final kotlinx.serialization.KSerializer<CallLogEntry> serializer() {
        return CallHistoryEntrySerializer.INSTANCE;
    }
}
