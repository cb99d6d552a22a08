/*
 * Holds a ChaCha20-Poly1305 key with two nonce counters, rejecting any key that is not 32 bytes
 * and starting maxNonce at -1.
 */
package app.crypto;

import kotlin.jvm.internal.Intrinsics;

public final class ChaChaCipherState {
    public long lastNonce;
    public long maxNonce;
    public final byte[] key;

    public ChaChaCipherState(byte[] key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
        if (key.length != 32) {
            throw new IllegalArgumentException("ChaCha20-Poly1305 key must be 32 bytes, got " + key.length);
        }
        this.maxNonce = -1L;
    }
}
