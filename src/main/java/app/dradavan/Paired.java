/*
 * CallResponse variant holding the paired peer's PeerInfo. Equality, hash and toString all derive
 * from that single field, so two Paired objects with equal peers are interchangeable, for example
 * as map keys.
 */
package app.dradavan;

import kotlin.jvm.internal.Intrinsics;

import app.signaling.PeerInfo;

public final class Paired extends CallResponse {

    public final PeerInfo peer;

    public Paired(PeerInfo peerInfo) {
        super();
        // Rejecting a null peer here lets hashCode call peer.hashCode without a null check.
        Intrinsics.checkNotNullParameter(peerInfo, "peer");
        this.peer = peerInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Paired)) {
            return false;
        }
        Paired paired = (Paired) obj;
        if (!Intrinsics.areEqual(this.peer, paired.peer)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.peer.hashCode();
    }

    @Override
    public final String toString() {
        return "Paired(peer=" + this.peer + ")";
    }
}
