/*
 * Kotlin Random with no fields of its own. Every call goes to Random.Default, so serializing an
 * instance carries no generator state and reading it back still draws from the shared default
 * source.
 */
package app.random;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

/**
 * Every method forwards to Random.Default, so all instances draw from that one source.
 */
public final class SharedRandom extends Random implements Serializable {

    @Override
    public final int nextBits(int bitCount) {
        return Random.Default.nextBits(bitCount);
    }

    @Override
    public final byte[] nextBytes(byte[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        return Random.Default.nextBytes(array);
    }

    @Override
    public final byte[] nextBytes(byte[] array, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "array");
        Random.Default.nextBytes(array, fromIndex, toIndex);
        // Random.Default fills only the range from fromIndex inclusive to toIndex exclusive, and
        // the same array comes back to allow chaining.
        return array;
    }

    @Override
    public final int nextInt() {
        return Random.Default.nextInt();
    }

    @Override
    public final int nextInt(int from, int until) {
        // The result lies in [from, until), and Kotlin's Random rejects a range where until is not
        // greater than from.
        return Random.Default.nextInt(from, until);
    }
}
