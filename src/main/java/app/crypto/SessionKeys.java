/*
 * Bundles a session's send, receive and SAS key bytes with the peer's public identity. The
 * constructor rejects a null send key, receive key or identity but accepts a null sasKey. equals
 * compares the key arrays through Intrinsics.areEqual, which falls back to Object.equals, so
 * arrays match only by reference, while hashCode hashes their contents. toString masks all three
 * keys.
 */
package app.crypto;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class SessionKeys {

    public final FscpPublicIdentity peerPublicIdentity;

    public final byte[] recvKey;

    public final byte[] sasKey;

    public final byte[] sendKey;

    public SessionKeys(byte[] sendKey, byte[] recvKey, byte[] sasKey, FscpPublicIdentity peerPublicIdentity) {
        Intrinsics.checkNotNullParameter(sendKey, "sendKey");
        Intrinsics.checkNotNullParameter(recvKey, "recvKey");
        Intrinsics.checkNotNullParameter(peerPublicIdentity, "peerPublicIdentity");
        this.sendKey = sendKey;
        this.recvKey = recvKey;
        this.sasKey = sasKey;
        this.peerPublicIdentity = peerPublicIdentity;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionKeys)) {
            return false;
        }
        SessionKeys sessionKeys = (SessionKeys) obj;
        // Two instances holding different arrays with the same bytes are not equal here, though
        // their hashes match; only the identity is compared by content.
        return Intrinsics.areEqual(this.sendKey, sessionKeys.sendKey) && Intrinsics.areEqual(this.recvKey, sessionKeys.recvKey) && Intrinsics.areEqual(this.sasKey, sessionKeys.sasKey) && Intrinsics.areEqual(this.peerPublicIdentity, sessionKeys.peerPublicIdentity);
    }

    @Override
    public final int hashCode() {
        // Expands to ((31 * hash(sendKey) + hash(recvKey)) * 31 + hash(sasKey)) * 31 + identity
        // hash. A null sasKey contributes 0.
        return this.peerPublicIdentity.hashCode() + ((Arrays.hashCode(this.sasKey) + ((Arrays.hashCode(this.recvKey) + (Arrays.hashCode(this.sendKey) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // The label reads "Result", and every key is redacted so that logging this object leaks no
        // key bytes.
        return "Result(sendKey=<redacted>, recvKey=<redacted>, sasKey=<redacted>, peerPublicIdentity=" + this.peerPublicIdentity + ")";
    }
}
