package app.random;

import E2.h;

import G2.d_2;

import java.util.Random;

/**
 * Subclasses supply the Random; every draw calls random() again.
 */
public abstract class AbstractRandom extends d_2 {
    public abstract Random random();

    // top bitCount bits of a random int; 0 when bitCount is 0
    @Override
    public final int a(int bitCount) {
        // The mask is all ones for 1..32 and zero for 0, so bitCount 8 gives 0..255.
        return ((-bitCount) >> 31) & (random().nextInt() >>> (32 - bitCount));
    }

    @Override
    public final void b(byte[] array) {
        h.e(array, "array");
        random().nextBytes(array);
    }

    @Override
    public final int d() {
        return random().nextInt();
    }
}
