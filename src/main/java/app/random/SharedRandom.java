package app.random;

import E2.h;

import G2.d_2;

import java.io.Serializable;

/**
 * Every method forwards to the static d_2.b, so all instances draw from that one source.
 */
public final class SharedRandom extends d_2 implements Serializable {

    @Override
    public final int a(int bitCount) {
        return d_2.b.a(bitCount);
    }

    @Override
    public final void b(byte[] array) {
        h.e(array, "array");
        d_2.b.b(array);
    }

    @Override
    public final byte[] c(int size, byte[] array) {
        h.e(array, "array");
        // Returns the caller's array itself, not a new one.
        d_2.b.c(size, array);
        return array;
    }

    @Override
    public final int d() {
        return d_2.b.d();
    }

    @Override
    public final int e(int from, int until) {
        return d_2.b.e(from, until);
    }
}
