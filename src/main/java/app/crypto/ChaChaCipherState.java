package app.crypto;

import l.D_2;

public final class ChaChaCipherState {
    public long lastNonce;
    public long maxNonce;
    public final Object key;

    public ChaChaCipherState(byte[] key) {
        E2.h.e(key, "key");
        this.key = key;
        // A wrong-length key throws here, so no instance with a non-32-byte key is returned.
        if (key.length != 32) {
            throw new IllegalArgumentException(D_2.d(key.length, "ChaCha20-Poly1305 key must be 32 bytes, got ").toString());
        }
        this.maxNonce = -1L;
    }

    /**
     * Holds a d3.k_2 instead of a byte key; lastNonce starts at -1 and maxNonce at
     * Integer.MAX_VALUE.
     */
    public ChaChaCipherState() {
        this.key = new d3.k_2(1);
        this.lastNonce = -1L;
        this.maxNonce = 2147483647L;
    }
}
