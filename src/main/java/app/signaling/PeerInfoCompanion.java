/*
 * Returns the single shared PeerInfoSerializer instance as PeerInfo's serializer.
 */
package app.signaling;

import kotlinx.serialization.KSerializer;

public final class PeerInfoCompanion {
   public final KSerializer<PeerInfo> serializer() {
      return PeerInfoSerializer.instance;
   }
}
