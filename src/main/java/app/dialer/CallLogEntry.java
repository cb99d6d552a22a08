/*
 * Immutable value type for one call-log record with five serialized fields. The public constructor
 * rejects null text and kind. The bitmask constructor is used when decoding and requires every
 * field to be present. equals, hashCode and toString all cover the five fields in declaration
 * order.
 */
package app.dialer;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class CallLogEntry {
	public static final EntryCompanion Companion       = new EntryCompanion();
	/**
	 * Holds one slot per field in declaration order. Only the third slot, kind, gets a serializer,
	 * created lazily on first use.
	 */
	public static final Lazy[] $childSerializers = new Lazy[] {null, null, LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new TlsComponentFactory(0)), null, null};

	public final String number;
	public final String display;
	public final CallType kind;
	public final long timestampMillis;
	public final long durationSeconds;

	public CallLogEntry(String number, String display, CallType kind, long timestampMillis, long durationSeconds) {
		Intrinsics.checkNotNullParameter(number, "number");
		Intrinsics.checkNotNullParameter(display, "display");
		Intrinsics.checkNotNullParameter(kind, "kind");
		this.number = number;
		this.display = display;
		this.kind = kind;
		this.timestampMillis = timestampMillis;
		this.durationSeconds = durationSeconds;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof CallLogEntry)) {
			return false;
		} else {
			CallLogEntry entry = (CallLogEntry)other;
			if (!Intrinsics.areEqual(this.number, entry.number)) {
				return false;
			} else if (!Intrinsics.areEqual(display, entry.display)) {
				return false;
			} else if (kind != entry.kind) {
				return false;
			} else {
				if (timestampMillis != entry.timestampMillis) {
					return false;
				} else {
					return durationSeconds == entry.durationSeconds;
				}
			}
		}
	}

	@Override
	public final int hashCode() {
		// Fields are combined with the multiplier 31 in declaration order, and int overflow simply
		// wraps.
		int tmp = this.number.hashCode() * 31;
		int hash = (tmp + display.hashCode()) * 31;
		hash = (kind.hashCode() + hash) * 31;
		hash = (Long.hashCode(this.timestampMillis) + hash) * 31;
		return Long.hashCode(this.durationSeconds) + hash;
	}

	@Override
	public final String toString() {
		return "Entry(number=" + this.number + ", display=" + this.display + ", kind=" + kind + ", timestampMillis=" + this.timestampMillis + ", durationSeconds=" + this.durationSeconds + ")";
	}

	// Deserialization constructor: all five fields must have been present.
	public CallLogEntry(int seenFields, String number, String display, CallType kind, long timestampMillis, long durationSeconds) {
		// Each of the five fields sets one bit, so all present gives 31, binary 11111. For
		// example, seenFields 15 lacks bit 16, durationSeconds, and takes the throwing branch.
		if (31 != (seenFields & 31)) {
			PluginExceptionsKt.throwMissingFieldException(seenFields, 31, CallHistoryEntrySerializer.descriptor);
			// throwMissingFieldException throws, and throw null marks that this branch never falls
			// through.
			throw null;
		} else {
			this.number          = number;
			this.display         = display;
			this.kind            = kind;
			this.timestampMillis = timestampMillis;
			this.durationSeconds = durationSeconds;
		}
	}
}
