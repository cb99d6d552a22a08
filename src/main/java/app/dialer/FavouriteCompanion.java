/*
 * Supplies Favourite's serializer, which SpeedDialStore wraps in a list serializer.
 */
package app.dialer;

import kotlinx.serialization.KSerializer;

public final class FavouriteCompanion {
	public final KSerializer serializer() {
		return FavouriteSerializer.INSTANCE;
	}
}
