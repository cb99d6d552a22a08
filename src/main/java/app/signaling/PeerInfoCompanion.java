package app.signaling;

/**
 * Returns the serializer instance that PeerInfoSerializer creates when it loads.
 */
public final class PeerInfoCompanion {
   public final V2.a_2 serializer() {
      return PeerInfoSerializer.instance;
   }
}
