/*
 * Adapts a java.util.Random, supplied by subclasses through random(), to the Kotlin Random
 * interface for bits, bytes and ints.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractRandom extends kotlin.random.Random {
    public abstract Random random();

    // top bitCount bits of a random int; 0 when bitCount is 0
    @Override
    public final int nextBits(int bitCount) {
        // The mask ((-bitCount) >> 31) is all ones for bitCount 1 to 32 and zero for 0. It is
        // needed because Java reduces a shift of 32 to a shift of 0, so without the mask bitCount
        // 0 would return the whole int.
        return ((-bitCount) >> 31) & (random().nextInt() >>> (32 - bitCount));
    }

    @Override
    public final byte[] nextBytes(byte[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        random().nextBytes(array);
        return array;
    }

    @Override
    public final int nextInt() {
        return random().nextInt();
    }
}
