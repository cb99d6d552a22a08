/*
 * Holds a speed-dial number and label. FavouriteSerializer is reached through the companion, and
 * equality and hashing use both fields.
 */
package app.dialer;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

// A speed-dial entry: a phone number and its display label.
@Serializable
public final class Favourite {
	public static final FavouriteCompanion Companion = new FavouriteCompanion();

	public final String number;

	public final String label;

	// Deserialization constructor: both fields are required (bit mask 3).
	public Favourite(String number, int seen, String label) {
		// Both of the two low bits must be set, one per field. For example, seen of 1 gives 1 & 3
		// = 1, not 3, so the missing-field exception is raised.
		if (3 != (seen & 3)) {
			PluginExceptionsKt.throwMissingFieldException(seen, 3, FavouriteSerializer.descriptor);
			throw null;
		}
		this.number = number;
		this.label = label;
	}

	public Favourite(String number, String label) {
		Intrinsics.checkNotNullParameter(number, "number");
		Intrinsics.checkNotNullParameter(label, "label");
		this.number = number;
		this.label = label;
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Favourite)) {
			return false;
		}
		Favourite other = (Favourite) obj;
		String str = other.number;
		if (!Intrinsics.areEqual(number, str)) {
			return false;
		}
		String str2 = other.label;
		if (!Intrinsics.areEqual(label, str2)) {
			return false;
		}
		return true;
	}

	public final int hashCode() {
		int hashCode = number.hashCode();
		// Combines the two hashes as number's hash times 31 plus label's hash, matching equals on
		// both fields.
		return label.hashCode() + (hashCode * 31);
	}

	public final String toString() {
		return "Favourite(number=" + number + ", label=" + label + ")";
	}
}
